/*
 * EditText tied to a form dialog. Touches are swallowed once the dialog's stopRequested is set,
 * and the soft keyboard is kept from opening while its cameraGranted is set.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.EditText;

public class DialogEditText extends EditText {
	boolean textEditorEnabled = true;
	CMyFormDlg dialog = null;

	public DialogEditText(CMyFormDlg dialog, Context context) {
		super(context);
		this.dialog = dialog;
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			setShowSoftInputOnFocus(!dialog.cameraGranted);
		}
	}

	@Override
	public boolean onCheckIsTextEditor() {
		return textEditorEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(dialog.stopRequested) {
			return true;
		}
		if(android.os.Build.VERSION.SDK_INT >= 21) {
			return super.onTouchEvent(event);
		}
		else {
			// Below API 21 there is no setShowSoftInputOnFocus, so the field reports itself as no
			// text editor only while the base class handles the touch, and the flag is restored
			// right after.
			if(dialog.cameraGranted) {
				textEditorEnabled = false;
			}
			boolean flag = super.onTouchEvent(event);
			textEditorEnabled = true;
			return flag;
		}
	}
}
