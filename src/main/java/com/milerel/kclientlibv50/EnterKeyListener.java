/*
 * Lets key code 66 press a dialog button. It acts only on key release and clicks the positive or
 * negative button according to the task's positive flag, so the matching click listener stores the
 * answer.
 */
package com.milerel.kclientlibv50;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Button;

class EnterKeyListener implements DialogInterface.OnKeyListener {

	final ConfirmDialogTask outer;
	final AlertDialog dialog;

	EnterKeyListener(ConfirmDialogTask outer, AlertDialog dialog) {
		this.outer = outer;
		this.dialog = dialog;
	}

	public boolean onKey(DialogInterface dlg, int keyCode,
											 KeyEvent event) {
		if (keyCode == 66) {
			if (event.getAction() == KeyEvent.ACTION_UP) { // must ignore KEY_DOWN
				Button button = null;
				if (outer.positive) button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				else button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				if (button != null) button.callOnClick();
			}
		}
		// Returning false leaves the event unconsumed, so the dialog still applies its default key
		// handling.
		return false;
	}
}
