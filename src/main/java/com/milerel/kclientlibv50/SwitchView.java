package com.milerel.kclientlibv50;

import android.content.Context;
import android.widget.Switch;

/**
 * Switch of a SWITCH-style toggle field; its border is drawn by the BorderedLinearLayout that
 * holds it.
 */
public class SwitchView extends Switch {

	/**
	 * Only the Context constructor exists, so the switch is built in code, not inflated.
	 */
	public SwitchView(Context context) {
		super(context);
	}
}
