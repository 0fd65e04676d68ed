/*
 * Shows a confirmation dialog built from the given builder and records the answer in the shared
 * IntHolder, where the positive button stores 1 and the negative button stores 0.
 */
package com.milerel.kclientlibv50;

import android.app.AlertDialog;

class ConfirmDialogTask implements UiAction {

	final AlertDialog.Builder builder;
	final IntHolder holder;
	final boolean positive;

	ConfirmDialogTask(DialogHelper dialogHelper, AlertDialog.Builder builder,
										IntHolder holder, boolean positive) {
		this.builder = builder;
		this.holder = holder;
		this.positive = positive;
	}

	@Override
	public void run() {
		builder.setPositiveButton(CDadosCarregados.messages[54], new PositiveClickListener(this));
		builder.setNegativeButton(CDadosCarregados.messages[52], new NegativeClickListener(this));
		final AlertDialog dialog = builder.create();
		// The listener is attached after create(), since it looks up buttons on the built dialog.
		dialog.setOnKeyListener(new EnterKeyListener(this, dialog));
		dialog.show();
	}
}
