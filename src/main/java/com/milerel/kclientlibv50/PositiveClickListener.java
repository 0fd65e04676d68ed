/*
 * Positive-button listener that stores 1 in the confirm task's shared IntHolder, whatever dialog
 * or button index the callback reports.
 */
package com.milerel.kclientlibv50;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {

	final ConfirmDialogTask outer;

	PositiveClickListener(ConfirmDialogTask outer) {
		this.outer = outer;
	}

	public void onClick(DialogInterface dlg, int which) {
		outer.holder.value = 1;
	}
}
