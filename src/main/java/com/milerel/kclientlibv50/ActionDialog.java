package com.milerel.kclientlibv50;

import android.os.Handler;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

/**
 * Runs the actions of an event: the MFACT rows of the form (ACTIDJ), the control (ACTIDC, -2 =
 * the form) and the event (ACTEVN), in ACTORD order. ACTACT is the action number, ACTPAR its
 * arguments split by CDadosCarregados.tokenSeparator. A value argument is evaluated by the
 * form's CalculaExpressaoStr; a place argument is a reference, not evaluated:
 * VAR(n) form variable 0..99, GVAR(n) global variable 0..999 (of the form's table prefix),
 * CTRL(n) the value of control n. A value may also read TVAR(n), variable n of the run (the
 * values an event brings in its TempVars).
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
 * GPIO pins (Android Things): the last place of 140-146 gets GpioController's result, 0 done,
 * -1 error, -2 the pin is not open; 147 gives the error's text.
 *   140 list the pins     separator; list place; count place; GpioController.joinGpioList
 *                         place
 *   141 open a pin        name; place                        GpioController.openGpio
 *   142 set a direction   name; "1" output (starts low) /    GpioController.configureGpio (an input
 *                         else input; place                  reports its edges)
 *   143 read a pin        name; value place ("1" / "0");     GpioController.readGpio
 *                         place
 *   144 write a pin       name; value (0 low, else high);    GpioController.writeGpio
 *                         place
 *   145 set the edge      forms; name place; value place;    GpioController.setEdgeEvent: an edge of
 *       event             place                              an input stores its name and "1" / "0"
 *                                                            at the places and runs event S_(11) of
 *                                                            the forms: 0 none, 1 the top form and
 *                                                            each under it, 2 the top form, 3 the
 *                                                            first, 4 the top form when it has
 *                                                            S_(11) actions, else the first, 5 the
 *                                                            highest form with S_(11) actions
 *   146 close a pin       name; place                        GpioController.closeGpio
 *   147 GPIO error        place                              GpioController.lastError
 *   148 close all pins                                       GpioController.reset
 * Text to speech: the last place of 150, 151, 152, 155 and 157 gets the error text, "" when none.
 * Before 150 the speech actions find no engine and give the error of the engine's call.
 *   150 start speech      place                              TextToSpeechWrapper.initialize, on a
 *                                                            worker (it waits for the engine): the
 *                                                            actions after it run once it is ready
 *   151 speak             text; wait ("1"); silent; place    TextToSpeechWrapper.speak
 *   152 set the language  language ("en-US"; "" the          TextToSpeechWrapper.setLanguage
 *                         engine's own); place
 *   153 set the rate      rate (1 normal)                    TextToSpeechWrapper.setSpeechRate
 *   154 set the volume    percent                            TextToSpeechWrapper.setVolumePercent
 *   155 speak to a file   text; file; place                  TextToSpeechWrapper.synthesizeToFile
 *   156 stop speaking                                        TextToSpeechWrapper.stop
 *   157 end speech        place                              TextToSpeechWrapper.shutdown
 * An unknown number is skipped; arguments left out are empty.
 */
public class ActionDialog
{
	static final int SHOW_MESSAGE = 1;
	static final int ASK_YES_NO = 2;
	static final int SET_PROPERTY = 3;
	static final int SET_VARIABLE = 4;
	static final int GPIO_LIST = 140;
	static final int GPIO_OPEN = 141;
	static final int GPIO_DIRECTION = 142;
	static final int GPIO_READ = 143;
	static final int GPIO_WRITE = 144;
	static final int GPIO_EDGE_EVENT = 145;
	static final int GPIO_CLOSE = 146;
	static final int GPIO_ERROR = 147;
	static final int GPIO_RESET = 148;
	static final int TTS_START = 150;
	static final int TTS_SPEAK = 151;
	static final int TTS_LANGUAGE = 152;
	static final int TTS_RATE = 153;
	static final int TTS_VOLUME = 154;
	static final int TTS_TO_FILE = 155;
	static final int TTS_STOP = 156;
	static final int TTS_END = 157;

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
			String[] given = acts[i].parameter.split(Pattern.quote(CDadosCarregados.tokenSeparator), -1);
			// arguments left out are empty
			String[] args = Arrays.copyOf(given, Math.max(given.length, 4));
			Arrays.fill(args, given.length, args.length, "");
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
			case GPIO_LIST:
			{
				StringHolder list = new StringHolder("");
				IntHolder n = new IntHolder(0);
				int code = GpioController.joinGpioList(list, n, value(args[0], vars));
				store(args[1], list.value, true);
				store(args[2], CUtil.intToString(n.value), false);
				store(args[3], CUtil.intToString(code), false);
				break;
			}
			case GPIO_OPEN:
				store(args[1], CUtil.intToString(GpioController.openGpio(value(args[0], vars))), false);
				break;
			case GPIO_DIRECTION:
				store(args[2], CUtil.intToString(GpioController.configureGpio(value(args[0], vars),
						value(args[1], vars).equals("1") ? GpioController.GpioDirection.OUT : GpioController.GpioDirection.IN)), false);
				break;
			case GPIO_READ:
			{
				IntHolder level = new IntHolder(0);
				int code = GpioController.readGpio(value(args[0], vars), level);
				if (code == 0) store(args[1], CUtil.intToString(level.value), false);
				store(args[2], CUtil.intToString(code), false);
				break;
			}
			case GPIO_WRITE:
				store(args[2], CUtil.intToString(GpioController.writeGpio(value(args[0], vars), CUtil.StringToInt(value(args[1], vars)))), false);
				break;
			case GPIO_EDGE_EVENT:
			{
				int mode = CUtil.StringToInt(value(args[0], vars));
				CMyFormDlg.FocusMode[] modes = CMyFormDlg.FocusMode.values();
				store(args[3], CUtil.intToString(GpioController.setEdgeEvent(mode > 0 && mode < modes.length ? modes[mode] : CMyFormDlg.FocusMode.UNDEFINED,
						args[1].trim(), args[2].trim())), false);
				break;
			}
			case GPIO_CLOSE:
				store(args[1], CUtil.intToString(GpioController.closeGpio(value(args[0], vars))), false);
				break;
			case GPIO_ERROR:
				store(args[0], GpioController.lastError, true);
				break;
			case GPIO_RESET:
				GpioController.reset();
				break;
			case TTS_START:
			{
				final String place = args[0];
				if (background)
				{
					store(place, TextToSpeechWrapper.initialize(owner, owner), true);
					break;
				}
				final int next = i + 1;
				new Thread(new Runnable()
				{
					public void run()
					{
						final String error = TextToSpeechWrapper.initialize(owner, owner);
						handler.post(new Runnable()
						{
							public void run()
							{
								store(place, error, true);
								runActions(acts, codes, count, next, vars);
							}
						});
					}
				}).start();
				return;
			}
			case TTS_SPEAK:
				store(args[3], speech().speak(value(args[0], vars), value(args[1], vars).equals("1"), value(args[2], vars).equals("1")), true);
				break;
			case TTS_LANGUAGE:
				store(args[1], speech().setLanguage(value(args[0], vars), 0), true);
				break;
			case TTS_RATE:
				speech().setSpeechRate(CUtil.StringToDouble(value(args[0], vars)));
				break;
			case TTS_VOLUME:
				speech().setVolumePercent(owner, CUtil.StringToInt(value(args[0], vars)));
				break;
			case TTS_TO_FILE:
				store(args[2], speech().synthesizeToFile(value(args[0], vars), value(args[1], vars)), true);
				break;
			case TTS_STOP:
				speech().stop();
				break;
			case TTS_END:
				store(args[0], speech().shutdown(), true);
				break;
			}
		}
	}

	/**
	 * The text-to-speech engine's wrapper; before action 150 made it, a wrapper without an engine.
	 */
	static TextToSpeechWrapper speech()
	{
		TextToSpeechWrapper tts = CDadosCarregados.textToSpeech;
		return tts != null ? tts : new TextToSpeechWrapper();
	}

	/**
	 * A value argument: the expression evaluated by the form.
	 */
	String value(String arg, TempVars vars)
	{
		return owner.CalculaExpressaoStr(arg, vars);
	}

	/**
	 * Stores value at place (VAR(n), GVAR(n) or CTRL(n)); isString is the variable's type. A place
	 * that is none of these, or a variable out of range, stores nothing.
	 */
	void store(String place, final String value, boolean isString)
	{
		int n;
		if ((n = reference("VAR", place)) >= 0 && n < owner.formVariables.length)
			CDadosCarregados.setVariable(owner, null, n, value, true, isString, owner.tablePrefix);
		else if ((n = reference("GVAR", place)) >= 0 && n < 1000)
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
