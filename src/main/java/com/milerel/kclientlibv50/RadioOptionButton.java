package com.milerel.kclientlibv50;

import android.content.Context;
import android.widget.RadioButton;

/**
 * One option of a radio group, placed in a table cell.
 */
public class RadioOptionButton extends RadioButton {
	/** Index of the option this button shows. */
	int cellRow = -1;

	/**
	 * Only the Context constructor exists, so the button is built in code, not inflated.
	 */
	public RadioOptionButton(Context context) {
		super(context);
	}
}
