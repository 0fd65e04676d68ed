package com.milerel.kclientlibv50;

import android.os.Handler;

import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

/**
 * Runs the actions of an event: the MFACT rows of the form (ACTIDJ), the control (ACTIDC, -2 =
 * the form) and the event (ACTEVN), in ACTORD order. ACTACT is the action number, ACTPAR its
 * arguments split by CDadosCarregados.tokenSeparator. A value argument is evaluated by the
 * form's CalculaExpressaoStr; a place argument is a reference, not evaluated:
 * VAR(n) form variable 0..99, GVAR(n) global variable 0..999 (of the form's table prefix),
 * CTRL(n) the value of control n.
 *
 *   nr  action            arguments                          calls
 *   1   show a message    title; text                        CUtil.ShowMessage
 *   2   ask yes/no        title; text; default; place        DialogHelper.askYesNo (ConfirmDialogTask):
 *                                                            default "1" = Enter answers yes;
 *                                                            the answer "1" yes / "0" no goes to place
 *   3   set a property    CTRL(n); property; value[; extra]  FormPage.applyProperty (property numbers
 *                                                            as FormPage has them; extra is a
 *                                                            reference such as CTRL(n) for 57 and 60)
 *   4   set a variable    place; value                       CDadosCarregados.setVariable (as text)
 *   80  load a chart      CTRL(n)[; place]                   ChartControl.loadData: its rows again; the
 *                                                            error text ("" = none) goes to place
 *   81  save a chart      CTRL(n); file; type                ChartControl.saveImage (type 1 BMP, 2 JPEG,
 *                                                            4 TIFF, 5 PNG); an error is shown
 *   82  clear a signature CTRL(n)                            SignatureView.clearBitmap of the pad
 * An unknown number is skipped.
 */
public class ActionDialog
{
	static final int SHOW_MESSAGE = 1;
	static final int ASK_YES_NO = 2;
	static final int SET_PROPERTY = 3;
	static final int SET_VARIABLE = 4;
	static final int CHART_LOAD = 80;
	static final int CHART_SAVE = 81;
	static final int SIGNATURE_CLEAR = 82;

	final Handler handler;
	final CMyFormDlg owner;
	// Wait for each step posted to the UI handler. Device drivers clear it so that their threads
	// do not wait for the UI.
	boolean blocking = true;
	// The run is on a worker thread: a question waits there for its answer. Otherwise the run
	// returns at a question, and the actions after it run on the UI thread once it is answered.
	boolean background = false;

	public ActionDialog(Handler handler, CMyFormDlg owner)
	{
		this.handler = handler;
		this.owner = owner;
	}

	/**
	 * Runs event `event` of control `ordinal` (-2 = the form) on form formId. True when the event
	 * has actions, i.e. they handle it (an X15 event consumes the key).
	 */
	boolean runEvent(int formId, int ordinal, String event)
	{
		return runEvent(formId, ordinal, event, background, null);
	}

	/**
	 * The same with the variables vars for the expressions.
	 */
	boolean runEvent(int formId, int ordinal, String event, TempVars vars)
	{
		return runEvent(formId, ordinal, event, background, vars);
	}

	/**
	 * The same with the variables vars; background says whether the run is on a worker thread.
	 */
	boolean runEvent(int formId, int ordinal, String event, boolean background, TempVars vars)
	{
		this.background = background;
		DbCursor cursor = new DbCursor(CDadosCarregados.database);
		String query = "Select ACTACT, ACTPAR, ACTIDA From " + owner.tablePrefix + "MFACT Where ACTIDJ = ? And ACTIDC = ? And ACTEVN = ? COLLATE NOCASE Order By ACTORD Asc";
		if (!cursor.open(query, CUtil.intToString(formId), CUtil.intToString(ordinal), event))
		{
			CUtil.ShowMessage("Error", "Error reading the actions of the page!", owner, handler);
			cursor.close();
			return false;
		}
		int count = cursor.getRowCount();
		ScriptCommand[] acts = new ScriptCommand[count];
		int[] codes = new int[count];
		cursor.moveFirst();
		for (int i = 0; !cursor.isEof(); i++)
		{
			acts[i] = new ScriptCommand();
			acts[i].parameter = cursor.get(1);
			acts[i].actionId = CUtil.StringToInt(cursor.get(2));
			codes[i] = CUtil.StringToInt(cursor.get(0));
			cursor.moveNext();
		}
		cursor.close();
		runActions(acts, codes, count, 0, vars);
		return count > 0;
	}

	/**
	 * Runs event `event` after storing each value where its name says (a place; an empty name
	 * stores nothing), as text or not as isString says.
	 */
	boolean runEvent(int formId, int ordinal, String event, String[] names, String[] values, boolean[] isString, TempVars vars)
	{
		for (int i = 0; i < names.length; i++)
			if (!names[i].equals("")) store(names[i], values[i], isString[i]);
		return runEvent(formId, ordinal, event, background, vars);
	}

	/**
	 * Runs event `first`, then event `then` (a selection made by a gesture: X6, then the gesture's
	 * event).
	 */
	void runEventThen(int formId, int ordinal, String first, String then)
	{
		runEvent(formId, ordinal, first);
		runEvent(formId, ordinal, then);
	}

	/**
	 * Runs the key actions of a field that are bound to keyCode: of its count actions acts (action
	 * numbers codes, key codes keyCodes), those with keyCodes[i] == keyCode, in order. True when
	 * there was one (the key is handled).
	 */
	boolean runKeyActions(int count, ScriptCommand[] acts, int[] codes, int ordinal, int keyCode, int[] keyCodes, TempVars vars)
	{
		int n = 0;
		ScriptCommand[] keyActs = new ScriptCommand[count];
		int[] keyActCodes = new int[count];
		for (int i = 0; i < count; i++)
		{
			if (keyCodes[i] == keyCode)
			{
				keyActs[n] = acts[i];
				keyActCodes[n++] = codes[i];
			}
		}
		runActions(keyActs, keyActCodes, n, 0, vars);
		return n > 0;
	}

	/**
	 * Runs actions from..count-1 of a list.
	 */
	void runActions(final ScriptCommand[] acts, final int[] codes, final int count, int from, final TempVars vars)
	{
		for (int i = from; i < count; i++)
		{
			String[] args = acts[i].parameter.split(Pattern.quote(CDadosCarregados.tokenSeparator), -1);
			switch (codes[i])
			{
			case SHOW_MESSAGE:
				CUtil.ShowMessage(value(args[0], vars), value(args[1], vars), owner, handler);
				break;
			case ASK_YES_NO:
			{
				final String place = args[3];
				final IntHolder answer = new IntHolder(0);
				DialogHelper helper = new DialogHelper(owner);
				if (background)
				{
					final CountDownLatch closed = new CountDownLatch(1);
					helper.askYesNo(value(args[0], vars), value(args[1], vars), value(args[2], vars).equals("1"), answer, new UiAction()
					{
						@Override
						public void run()
						{
							closed.countDown();
						}
					});
					try
					{
						closed.await();
					}
					catch (InterruptedException ex)
					{
						return;
					}
					store(place, CUtil.intToString(answer.value), false);
					break;
				}
				final int next = i + 1;
				helper.askYesNo(value(args[0], vars), value(args[1], vars), value(args[2], vars).equals("1"), answer, new UiAction()
				{
					@Override
					public void run()
					{
						store(place, CUtil.intToString(answer.value), false);
						runActions(acts, codes, count, next, vars);
					}
				});
				return;
			}
			case SET_PROPERTY:
			{
				final FormControl2 item = owner.controls.findItemById(reference("CTRL", args[0]));
				final int property = CUtil.StringToInt(value(args[1], vars));
				final String text = value(args[2], vars);
				final String extra = args.length > 3 ? args[3] : "";
				CUtil.runOnUiThread(blocking, handler, new UiAction()
				{
					@Override
					public void run()
					{
						owner.controls.applyProperty(item, property, text, extra);
					}
				});
				break;
			}
			case SET_VARIABLE:
				store(args[0], value(args[1], vars), true);
				break;
			case CHART_LOAD:
			{
				String error = ((ChartControl)owner.controls.findItemById(reference("CTRL", args[0]))).loadData();
				if (args.length > 1) store(args[1], error, true);
				break;
			}
			case CHART_SAVE:
			{
				final ChartControl chart = (ChartControl)owner.controls.findItemById(reference("CTRL", args[0]));
				final String file = value(args[1], vars);
				final int type = CUtil.StringToInt(value(args[2], vars));
				CUtil.runOnUiThread(blocking, handler, new UiAction()
				{
					@Override
					public void run()
					{
						try
						{
							chart.saveImage(file, type);
						}
						catch (Exception ex)
						{
							CUtil.ShowMessage("Error", ex.getMessage(), owner, handler);
						}
					}
				});
				break;
			}
			case SIGNATURE_CLEAR:
			{
				final LabelControl pad = (LabelControl)owner.controls.findItemById(reference("CTRL", args[0]));
				CUtil.runOnUiThread(blocking, handler, new UiAction()
				{
					@Override
					public void run()
					{
						pad.pad.clearBitmap();
					}
				});
				break;
			}
			}
		}
	}

	/**
	 * A value argument: the expression evaluated by the form.
	 */
	String value(String arg, TempVars vars)
	{
		return owner.CalculaExpressaoStr(arg, vars);
	}

	/**
	 * Stores value at place (VAR(n), GVAR(n) or CTRL(n)); isString is the variable's type.
	 */
	void store(String place, final String value, boolean isString)
	{
		int n;
		if ((n = reference("VAR", place)) >= 0)
			CDadosCarregados.setVariable(owner, null, n, value, true, isString, owner.tablePrefix);
		else if ((n = reference("GVAR", place)) >= 0)
			CDadosCarregados.setVariable(null, null, n, value, true, isString, owner.tablePrefix);
		else if ((n = reference("CTRL", place)) >= 0)
		{
			final FormControl2 item = owner.controls.findItemById(n);
			CUtil.runOnUiThread(blocking, handler, new UiAction()
			{
				@Override
				public void run()
				{
					owner.controls.applyProperty(item, 0, value, "");
				}
			});
		}
	}

	/**
	 * n of a reference NAME(n), or -1 when arg is no such reference.
	 */
	static int reference(String name, String arg)
	{
		String ref = arg.trim();
		if (!ref.regionMatches(true, 0, name + "(", 0, name.length() + 1) || !ref.endsWith(")"))
			return -1;
		return CUtil.StringToInt(ref.substring(name.length() + 1, ref.length() - 1).trim());
	}
}
