package com.milerel.kclientlibv50;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A form's helper for questions to the user and for the expressions that list, table and chart
 * controls put into their SQL (where, order by, free query). The expressions are evaluated by the
 * form's CalculaExpressaoStr.
 */
public class DialogHelper
{
	final CMyFormDlg owner;

	public DialogHelper(CMyFormDlg owner)
	{
		this.owner = owner;
	}

	/**
	 * Asks a yes/no question on the form's UI handler and returns at once. answer gets 1 for yes
	 * and 0 for no; Enter presses yes when positive is true, else no. The dialog closes only through
	 * its buttons; then runs on the UI thread after it has closed, when answer is set.
	 */
	void askYesNo(String title, String text, boolean positive, IntHolder answer, final UiAction then)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(owner, CDadosCarregados.dialogTheme);
		builder.setTitle(title);
		builder.setMessage(text);
		builder.setCancelable(false);
		// The listener is set on the builder, so it is in place before the dialog exists and fires
		// once the dialog is dismissed.
		builder.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				then.run();
			}
		});
		// The dialog is built and shown on the UI handler; this method returns before the user
		// answers, so answer must be read only from then.
		CUtil.runOnUiThread(false, owner.uiHandler, new ConfirmDialogTask(this, builder, answer, positive));
	}

	/**
	 * Clause of a "2.4" list source (where or order by): the expression evaluated with vars.
	 * The base query in query, the quoting, the nolock hint and the schema prefix stay as they are,
	 * since an evaluated expression names no tables.
	 */
	String buildClause(String clause, StringHolder query, boolean quoted, boolean noLock, String schemaPrefix, TempVars vars)
	{
		return owner.CalculaExpressaoStr(clause, vars);
	}

	/**
	 * Where, order by or free SQL text of a list source: the expression evaluated with vars. The
	 * other arguments (the query in progress, quoting, nolock, schema prefix) are left as they are,
	 * as in buildClause.
	 */
	String evaluateSql(String expression, TempVars vars, int mode, int level, StringHolder query, boolean quoted, boolean noLock,
			String schemaPrefix, Object extra, int extraMode, Object extra2, int extraMode2)
	{
		return owner.CalculaExpressaoStr(expression, vars);
	}
}
