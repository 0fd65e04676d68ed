package com.milerel.kclientlibv50;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The window of one form, and the app's launcher. It opens the project database (the path in the
 * Intent's "project" extra, else project.db in the app's files folder) unless one is open, reads
 * the form's row of MFJAN (the "formId" extra, else form 1; the "tablePrefix" extra selects the
 * sub-project's tables), loads the form's root page (MFPGD rows with PGDPID 0) inside a
 * FormLayout and shows it.
 *
 * Sizes: the form is designed in two layouts, JANWDT x JANHGT and JANWD2 x JANHG2 design units.
 * layoutIndex says which one is shown: the second when CDadosCarregados.layoutMode gives the
 * controls a second layout (1..3) and the screen's orientation is not the first layout's. Design
 * units of the shown layout are stretched to the screen, each axis on its own; font sizes (points
 * at 96 dpi) and radii use the smaller of the two factors.
 */
public class CMyFormDlg extends Activity
{
	static final String EXTRA_PROJECT = "project";
	static final String EXTRA_FORM_ID = "formId";
	static final String EXTRA_TABLE_PREFIX = "tablePrefix";
	static final String DEFAULT_PROJECT = "project.db";
	// a file chooser opened by a web panel
	static final int REQUEST_FILE_CHOOSER = 17;

	// CTRL(n) control value, VAR(n) form variable, GVAR(n) global variable, TVAR(n) a variable of the run
	static final Pattern REFERENCE = Pattern.compile("\\b(CTRL|GVAR|TVAR|VAR)\\(\\s*(\\d+)\\s*\\)", Pattern.CASE_INSENSITIVE);

	// Prefix of the MF* tables of the form's (sub-)project ("" = the main project)
	String tablePrefix = "";
	int formId = 1;
	Handler uiHandler;
	// The form's root page
	FormPage controls;
	// The layout shown: 0 the first, 1 the second (index of the controls' rects)
	int layoutIndex = 0;
	// Controls of this layer and of layer 0 are enabled, the others disabled
	int activeLayer = 0;
	// Highest layer of the loaded controls
	int topLayer = 0;
	// The form is busy or closing: touches and input events are swallowed
	boolean stopRequested = false;
	// EditTexts show no soft keyboard
	boolean cameraGranted = false;
	// Last key event a field saw
	KeyEvent lastKeyEvent;
	// The form is in the foreground
	boolean formActive = false;
	// Background event runs of grid records
	AtomicInteger pendingCount = new AtomicInteger(0);
	// Pending <input type=file> of a web panel, completed by onActivityResult
	ValueCallback<Uri[]> fileChooserCallback;
	// The form under this one (it was on top when this one opened); none under the first form
	CMyFormDlg parentForm;
	// Form variables 0..99 and their "is a string" flags
	String[] formVariables = new String[100];
	boolean[] formVariablesString = new boolean[100];

	// Design size of each layout, and design units -> pixels of the shown layout
	int[] designWidths = new int[2];
	int[] designHeights = new int[2];
	double scaleX = 1.0;
	double scaleY = 1.0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Bound to the main looper, so CUtil.runOnUiThread runs work inline on the UI thread and
		// posts it from any other thread.
		uiHandler = new Handler(Looper.getMainLooper());
		// Every variable starts as an empty string flagged as text, so VAR(0..99) never resolves
		// to null and never counts as an unknown reference.
		for (int i = 0; i < 100; i++)
		{
			formVariables[i] = "";
			formVariablesString[i] = true;
		}
		Intent intent = getIntent();
		// Both extras are optional: no formId opens form 1, and no tablePrefix keeps "" for the
		// main project's tables.
		formId = intent.getIntExtra(EXTRA_FORM_ID, 1);
		if (intent.getStringExtra(EXTRA_TABLE_PREFIX) != null)
			tablePrefix = intent.getStringExtra(EXTRA_TABLE_PREFIX);
		// Linked before anything can fail, so even a form that only shows an error is the top form
		// and hands the place back to parentForm in onDestroy.
		parentForm = CDadosCarregados.topForm;
		CDadosCarregados.topForm = this;

		// Only the first form opens the project; later forms share the database and their project
		// extra is not read.
		if (CDadosCarregados.database == null)
		{
			String path = intent.getStringExtra(EXTRA_PROJECT);
			if (path == null)
				path = new File(getFilesDir(), DEFAULT_PROJECT).getPath();
			// SQLite would create a missing file, so it is looked for first
			if (!new File(path).isFile())
			{
				showText("Project not found: " + path);
				return;
			}
			SqliteDatabase database = new SqliteDatabase();
			if (!database.open(path, "", 1000, false, false))
			{
				showText("The project could not be opened: " + path);
				return;
			}
			CDadosCarregados.database = database;
			// The opening form owns the database: its onDestroy closes it, and a form started
			// after that opens the project again.
			CDadosCarregados.firstForm = this;
			CDadosCarregados.appDir = new File(path).getParent();
			CDadosCarregados.dataFolder = getCacheDir().getPath();
		}

		DbCursor cursor = new DbCursor(CDadosCarregados.database);
		// formId is bound as a parameter, but tablePrefix is pasted into the table name, so it has
		// to be a plain name prefix.
		if (!cursor.open("Select JANWDT, JANHGT, JANWD2, JANHG2 From " + tablePrefix + "MFJAN Where JANIDJ = ?", CUtil.intToString(formId)))
		{
			showText("Error reading the form!\r\n" + cursor.lastError);
			return;
		}
		if (cursor.isEof())
		{
			cursor.close();
			showText("Form " + formId + " not found.");
			return;
		}
		// Missing or blank sizes read as 0, which the scaling below and the layout converters take
		// as "no design size".
		designWidths[0] = CUtil.StringToInt(cursor.get(0));
		designHeights[0] = CUtil.StringToInt(cursor.get(1));
		designWidths[1] = CUtil.StringToInt(cursor.get(2));
		designHeights[1] = CUtil.StringToInt(cursor.get(3));
		cursor.close();
		// the form's own trigger (S_(9) down, S_(10) up) and refresh (X27) events
		flagS9 = getEventFlag("S_(9)");
		flagS11 = getEventFlag("S_(10)");
		autoRefresh2 = getEventFlag("X27");
		// Each flag is one MFACT query read once here; the queries need formId, tablePrefix and
		// the database, so they come after all three are set.
		applyBatchMode = getEventFlag("S_(12)");

		DisplayMetrics screen = getResources().getDisplayMetrics();
		// Example: a first layout of 480 x 800 on a 1280 x 720 screen picks layout 1 when
		// layoutMode is 1..3. A square screen or design counts as portrait.
		if (CDadosCarregados.layoutMode >= 1 && CDadosCarregados.layoutMode <= 3
				&& (screen.widthPixels > screen.heightPixels) != (designWidths[0] > designHeights[0]))
			layoutIndex = 1;
		// a layout without a design size is designed in pixels
		if (designWidths[layoutIndex] > 0)
			scaleX = (double)screen.widthPixels / designWidths[layoutIndex];
		// Each axis is scaled on its own: 480 x 800 on a 1080 x 1920 screen gives scaleX 2.25 and
		// scaleY 2.4.
		if (designHeights[layoutIndex] > 0)
			scaleY = (double)screen.heightPixels / designHeights[layoutIndex];

		// The page is loaded shown: into its own layout, with its focus chain. The form's layout
		// around it swallows touches while the form is busy.
		controls = new FormPage();
		// Success is the empty string; any other text is shown instead of the form.
		String error = controls.load(this, 0, 0, true, null, null);
		if (!error.equals(""))
		{
			showText(error);
			return;
		}
		FormLayout layout = new FormLayout(this, controls, this);
		layout.addView(controls.layout, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
				AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0));
		setContentView(layout);
		// a control that could not be filled says why
		HashMap<Integer, String> errors = new HashMap<Integer, String>();
		// Errors are keyed by control ordinal, so a control keeps only its last message, and the
		// boxes come up in HashMap order.
		refreshControls(null, 0, 0, controls, errors);
		for (String text : errors.values())
			CUtil.ShowMessage("Error", text, this, uiHandler);
	}

	// what is shown instead of a form that cannot be loaded
	void showText(String message)
	{
		TextView text = new TextView(this);
		text.setText(message);
		setContentView(text);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		formActive = true;
		CDadosCarregados.topForm = this;
		if (CDadosCarregados.cortexScanner != null)
			CDadosCarregados.cortexScanner.j(this);
	}

	@Override
	protected void onPause()
	{
		formActive = false;
		if (CDadosCarregados.cortexScanner != null)
			CDadosCarregados.cortexScanner.i(this);
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		if (CDadosCarregados.cortexScanner != null)
			CDadosCarregados.cortexScanner.h(this);
		// Only a form that is still the top hands the place back; closing a form from under
		// another leaves the top as it is.
		if (CDadosCarregados.topForm == this)
			CDadosCarregados.topForm = parentForm;
		// Closing the first form closes the shared database; a form opened afterwards finds none
		// and opens the project itself.
		if (CDadosCarregados.firstForm == this)
		{
			CDadosCarregados.firstForm = null;
			CDadosCarregados.database.close();
			CDadosCarregados.database = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REQUEST_FILE_CHOOSER && fileChooserCallback != null)
		{
			// parseResult gives null for a cancelled chooser. The callback is cleared so it is
			// answered only once.
			fileChooserCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
			fileChooserCallback = null;
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// ---------------------------------------------------------------------------------------
	// Sizes

	// design units of the shown layout -> pixels; axis 1 = x/width, 2 = y/height
	int convertCoordinates(int value, int axis)
	{
		// Rounded to the nearest pixel: 100 design units at scaleX 2.25 give 225.
		return (int)Math.round(value * (axis == 1 ? scaleX : scaleY));
	}

	// pixels -> design units of the shown layout; axis 1 = x/width, 2 = y/height
	int resolveWithDefault(int pixels, int axis)
	{
		// After both roundings a value can come back one unit off: 101 at scale 0.5 gives 51
		// pixels, then 102.
		return (int)Math.round(pixels / (axis == 1 ? scaleX : scaleY));
	}

	// a font size (points at 96 dpi) -> pixels
	int convertValue(int size)
	{
		// Points to pixels at 96 dpi, then the smaller scale: 12 pt gives 16 at scale 1.0, and 36
		// at scales 2.25 and 2.4.
		return (int)Math.round(size * 96.0 / 72.0 * Math.min(scaleX, scaleY));
	}

	// a radius or inset in design units -> pixels
	int scaleColumnX(int value)
	{
		// The smaller factor keeps a radius equal in both directions, so rounded corners stay
		// round.
		return (int)Math.round(value * Math.min(scaleX, scaleY));
	}

	// an x or width of the first layout -> the second layout
	int scaleWidthValue(int value)
	{
		// With no first design width the value is kept; otherwise 240 with widths 480 and 800
		// gives 400.
		if (designWidths[0] <= 0)
			return value;
		return (int)Math.round((double)value * designWidths[1] / designWidths[0]);
	}

	// a y or height of the first layout -> the second layout
	int scaleHeightValue(int value)
	{
		if (designHeights[0] <= 0)
			return value;
		return (int)Math.round((double)value * designHeights[1] / designHeights[0]);
	}

	// The factor from the first layout to the second for sizes kept in both directions (radii):
	// the smaller of the width and height factors.
	double getElapsedTime()
	{
		if (designWidths[0] <= 0 || designHeights[0] <= 0)
			return 1.0;
		// Example: 480 x 800 to 800 x 480 gives factors 1.667 and 0.6, so 0.6, and a radius of 10
		// becomes 6.
		return Math.min((double)designWidths[1] / designWidths[0], (double)designHeights[1] / designHeights[0]);
	}

	// ---------------------------------------------------------------------------------------
	// Data

	/**
	 * Column `field` of table `table` in the project database: type gets its affinity (1
	 * integer, 2 real, 3 text, 4 blob, 5 numeric) and info its declared type. Both are left as
	 * they are when there is no such column.
	 */
	void lookupColumnType(String table, String field, IntHolder type, StringHolder info)
	{
		if (table.equals("") || field.equals(""))
			return;
		DbCursor cursor = new DbCursor(CDadosCarregados.database);
		// Double quotes in the name are doubled, so the whole name stays one quoted identifier.
		if (cursor.open("PRAGMA table_info(\"" + table.replace("\"", "\"\"") + "\")"))
		{
			// columns: cid, name, type, notnull, dflt_value, pk
			for (cursor.moveFirst(); !cursor.isEof(); cursor.moveNext())
			{
				if (!cursor.get(1).equalsIgnoreCase(field))
					continue;
				String declared = cursor.get(2);
				// Upper-cased so the checks ignore case: "varchar(10)" gives 3, and "FLOATING
				// POINT" gives 1 because "INT" is checked before "FLOA".
				String t = declared.toUpperCase();
				// info keeps the declared type as written. A column with no declared type gets ""
				// here and type 4.
				info.value = declared;
				// SQLite's affinity rules, in their order
				if (t.contains("INT"))
					type.value = 1;
				else if (t.contains("CHAR") || t.contains("CLOB") || t.contains("TEXT"))
					type.value = 3;
				else if (t.contains("BLOB") || t.equals(""))
					type.value = 4;
				else if (t.contains("REAL") || t.contains("FLOA") || t.contains("DOUB"))
					type.value = 2;
				else
					type.value = 5;
				break;
			}
		}
		cursor.close();
	}

	/**
	 * Evaluates an expression to text: the expression as written, with each reference replaced
	 * by its value: CTRL(n) the value of control n of this form, VAR(n) form variable n (0..99),
	 * GVAR(n) global variable n (0..999) of the form's project, TVAR(n) variable n (0..99) of the
	 * run (vars: the values an event brings, as X27 does). A reference to nothing gives ""
	 * and, with vars, sets vars.errorState.
	 */
	String CalculaExpressaoStr(String expr, TempVars vars)
	{
		Matcher m = REFERENCE.matcher(expr);
		if (!m.find())
			return expr;
		// Globals are loaded at most once per call, and only when a GVAR reference occurs.
		VariableList globals = null;
		StringBuffer result = new StringBuffer();
		do
		{
			String name = m.group(1).toUpperCase();
			// The index is digits only, so it is never negative. An index too long for int clamps
			// to Integer.MAX_VALUE and then fails the range checks instead of throwing.
			int n = CUtil.StringToInt(m.group(2));
			String value = null;
			if (name.equals("CTRL"))
			{
				// controls is null until onCreate creates the root page; a CTRL reference before
				// that resolves to nothing.
				FormControl2 item = controls == null ? null : controls.findItemById(n);
				if (item != null)
					value = item.getValue();
			}
			else if (name.equals("TVAR"))
			{
				if (vars != null && n < vars.m_variaveis.length)
					value = vars.m_variaveis[n];
			}
			else if (name.equals("VAR"))
			{
				if (n < formVariables.length)
					value = formVariables[n];
			}
			else
			{
				if (globals == null)
				{
					globals = new VariableList(null);
					CDadosCarregados.loadProjectVariables(tablePrefix, globals, new StringVariableList(null));
				}
				if (n < globals.value.length)
					value = globals.value[n];
			}
			// An unknown reference becomes "". The error is recorded only when the caller passes
			// an errorState, and a later unknown reference overwrites the message.
			if (value == null)
			{
				value = "";
				if (vars != null && vars.errorState != null)
				{
					vars.errorState.status = 1;
					vars.errorState.message = "Unknown reference " + m.group() + " in " + expr;
				}
			}
			// quoteReplacement keeps a '$' or '\' in a value literal; appendReplacement would
			// otherwise read them as group references.
			m.appendReplacement(result, Matcher.quoteReplacement(value));
		} while (m.find());
		m.appendTail(result);
		return result.toString();
	}

	/**
	 * Evaluates an expression (as CalculaExpressaoStr) to a number, given as plain text: "2",
	 * "0.5", "0" for text that is no number.
	 */
	String CalculaExpressaoNum(String expr, TempVars vars)
	{
		double value = CUtil.StringToDouble(CalculaExpressaoStr(expr, vars));
		// valueOf uses the double's shortest text, and toPlainString avoids exponents: "0.50"
		// gives "0.5" and "1e3" gives "1000".
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	// ---------------------------------------------------------------------------------------
	// Pages

	/**
	 * Fills the list controls of page and of the pages of its scroll-area sections and tabs:
	 * drop-downs, list boxes and radio groups read their options, tables and charts their rows,
	 * grids their records.
	 * Each failure is put into errors under the control's ordinal. source, first and last are
	 * null and 0 at every call, and select nothing.
	 */
	void refreshControls(Object source, int first, int last, FormPage page, HashMap<Integer, String> errors)
	{
		String error;
		for (int i = 0; i < page.typeSixCount; i++)
			if (!(error = page.typeSixItems[i].fetchOptions()).equals(""))
				errors.put(page.typeSixItems[i].ordinal, error);
		for (int i = 0; i < page.typeEightCount; i++)
			if (!(error = page.typeEightItems[i].loadOptions()).equals(""))
				errors.put(page.typeEightItems[i].ordinal, error);
		for (int i = 0; i < page.typeFourCount; i++)
			if (!(error = page.typeFourItems[i].loadOptions()).equals(""))
				errors.put(page.typeFourItems[i].ordinal, error);
		for (int i = 0; i < page.typeNineCount; i++)
			if (!(error = page.typeNineItems[i].runQuery(0)).equals(""))
				errors.put(page.typeNineItems[i].ordinal, error);
		for (int i = 0; i < page.typeTwelveCount; i++)
			if (!(error = page.typeTwelveItems[i].loadData()).equals(""))
				errors.put(page.typeTwelveItems[i].ordinal, error);
		for (int i = 0; i < page.typeThirteenCount; i++)
			if (!(error = page.typeThirteenItems[i].loadRecords(0)).equals(""))
				errors.put(page.typeThirteenItems[i].ordinal, error);
		// Sections' pages, and tabs' pages below, are filled after this page's own controls and
		// into the same error map. A section without a page is skipped.
		for (int i = 0; i < page.typeFifteenCount; i++)
			for (int k = 0; k < page.typeFifteenItems[i].sectionCount; k++)
				if (page.typeFifteenItems[i].sections[k].page != null)
					refreshControls(source, first, last, page.typeFifteenItems[i].sections[k].page, errors);
		for (int i = 0; i < page.typeSixteenCount; i++)
			for (int k = 0; k < page.typeSixteenItems[i].pageCount; k++)
				if (page.typeSixteenItems[i].pages[k].page != null)
					refreshControls(source, first, last, page.typeSixteenItems[i].pages[k].page, errors);
	}

	/**
	 * Gives every control of page, and of the pages of its sections and tabs, the state
	 * FormControl2.applyState(singleState, state, styleBit1, styleBit2) sets.
	 */
	void applyToTree(boolean singleState, int state, int styleBit1, int styleBit2, FormPage page)
	{
		for (int i = 0; i < page.itemCount; i++)
			page.items[i].applyState(singleState, state, styleBit1, styleBit2);
		for (int i = 0; i < page.typeFifteenCount; i++)
			for (int k = 0; k < page.typeFifteenItems[i].sectionCount; k++)
				if (page.typeFifteenItems[i].sections[k].page != null)
					applyToTree(singleState, state, styleBit1, styleBit2, page.typeFifteenItems[i].sections[k].page);
		for (int i = 0; i < page.typeSixteenCount; i++)
			for (int k = 0; k < page.typeSixteenItems[i].pageCount; k++)
				if (page.typeSixteenItems[i].pages[k].page != null)
					applyToTree(singleState, state, styleBit1, styleBit2, page.typeSixteenItems[i].pages[k].page);
	}

	// ---------------------------------------------------------------------------------------
	// Scans

	/**
	 * A scan from a device driver: data goes to the target place (CTRL(n), VAR(n), GVAR(n); any
	 * other target stores nothing), then the scan event S_(6) runs: the target control's, when it
	 * is a text input with S_(6) in its event list, else, for a target that is no control, the
	 * form's. The event's run variables are TVAR(0) data, TVAR(1) targetValue (what the script
	 * gave with the target), TVAR(2) symbology (the app's code, or codes joined when multiple),
	 * TVAR(3) multiple "1"/"0", TVAR(4) extra, TVAR(5) sourceDevice. Drivers call it from any
	 * thread; it runs on the form's UI thread.
	 */
	void showTargetDialog(final String target, final String data, String targetValue, String symbology, boolean multiple, String extra, String sourceDevice)
	{
		final TempVars vars = new TempVars();
		// The order of given is the TVAR order; m_variaveis must have room for all six values.
		String[] given = {data, targetValue, symbology, multiple ? "1" : "0", extra, sourceDevice};
		System.arraycopy(given, 0, vars.m_variaveis, 0, given.length);
		// Not waited for: a driver thread returns at once, while a call already on the UI thread
		// runs the event before returning.
		CUtil.runOnUiThread(false, uiHandler, new UiAction()
		{
			@Override
			public void run()
			{
				ActionDialog action = new ActionDialog(uiHandler, CMyFormDlg.this);
				// Stored first, so the S_(6) actions already see the scanned data at the target.
				action.store(target, data, true);
				int n = ActionDialog.reference("CTRL", target);
				FormControl2 item = n < 0 ? null : controls.findItemById(n);
				// A target that is no CTRL(n) runs the form's own event (ordinal -2). No event
				// runs for a control that is missing, is not a Control, or is not specialEnabled.
				if (n < 0)
					action.runEvent(formId, -2, "S_(6)", vars);
				else if (item instanceof Control && ((Control)item).specialEnabled)
					action.runEvent(formId, n, "S_(6)", vars);
			}
		});
	}

	// ---------------------------------------------------------------------------------------
	// Device events

	/**
	 * Which forms a device event (S_(n)) goes to: UNDEFINED none, All the top form and each form
	 * under it, Top the top form, First the first form, TopOrFirst the top form when it has the
	 * event's actions, else the first form, TopWithEvent the highest form that has them.
	 */
	enum FocusMode { UNDEFINED, All, Top, First, TopOrFirst, TopWithEvent }

	/**
	 * The one form that gets device event `event` in mode (not All: the callers walk the forms from
	 * start themselves), from start, the top form; null when none.
	 */
	static CMyFormDlg findEventDialog(CMyFormDlg start, String event, FocusMode mode)
	{
		// All and UNDEFINED both give null here.
		switch (mode)
		{
		case Top:
			return start;
		case First:
			return CDadosCarregados.firstForm;
		case TopOrFirst:
			return start != null && start.getEventFlag(event) ? start : CDadosCarregados.firstForm;
		case TopWithEvent:
			// Walks down through parentForm with one database query per form; the result is null
			// when no form has the event's actions.
			while (start != null && !start.getEventFlag(event))
				start = start.parentForm;
			return start;
		default:
			return null;
		}
	}

	/**
	 * Whether the form has actions for its own event `event` (MFACT rows of control -2).
	 */
	boolean getEventFlag(String event)
	{
		DbCursor cursor = new DbCursor(CDadosCarregados.database);
		// COLLATE NOCASE lets "s_(9)" match "S_(9)". When open fails, isEof is skipped and the
		// result is false.
		boolean found = cursor.open("Select ACTACT From " + tablePrefix + "MFACT Where ACTIDJ = ? And ACTIDC = -2 And ACTEVN = ? COLLATE NOCASE",
				CUtil.intToString(formId), event) && !cursor.isEof();
		cursor.close();
		return found;
	}

	// ---------------------------------------------------------------------------------------
	// Keys

	/**
	 * A key (app key code) that no script of the field took: it goes to the form's own X15
	 * actions (control ordinal -2).
	 */
	void processKey(int keyCode)
	{
		// Saved before the actions run, so they can read the key from lastKeyCode.
		CDadosCarregados.lastKeyCode = keyCode;
		new ActionDialog(uiHandler, this).runEvent(formId, -2, "X15");
	}

	// Play billing (PlayBillingHelper)

	// A Play purchase flow runs on the form (its screen is up); set when one was launched.
	boolean purchaseInProgress = false;
	boolean billingFlowStarted = false;

	// ---------------------------------------------------------------------------------------
	// External event plug-ins (ExternalEventsListener)

	static final int REQUEST_PERMISSION = 18;
	// The form has actions for the trigger events S_(9) (pressed) and S_(10) (released)
	boolean flagS9 = false;
	boolean flagS11 = false;
	// The form is of refresh type: it has actions for X27, the refresh a plug-in asks for
	boolean autoRefresh2 = false;

	/**
	 * Whether the app holds Android permission `permission`; when it does not, the user is asked
	 * for it (on the UI thread) and the answer counts from the next call on.
	 */
	boolean ensurePermission(final String permission)
	{
		if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
			return true;
		CUtil.runOnUiThread(false, uiHandler, new UiAction()
		{
			@Override
			public void run()
			{
				requestPermissions(new String[] {permission}, REQUEST_PERMISSION);
			}
		});
		// The request is not waited for, so this call reports false even if the user then grants
		// the permission.
		return false;
	}

	/**
	 * Stores the values of an RFID tag at their places (as ActionDialog.store: VAR(n), GVAR(n),
	 * CTRL(n); an empty place stores nothing): the tag id, its RSSI, scaled RSSI, frequency,
	 * antenna, the memory read and the user data.
	 */
	void setTargetsBatch(String tagIdPlace, String tagId, String rssiPlace, int rssi, String scaledRssiPlace, int scaledRssi,
			String frequencyPlace, int frequency, String antennaPlace, int antennaId, String readValuePlace, String readValue,
			String userDataPlace, String userData)
	{
		ActionDialog action = new ActionDialog(uiHandler, this);
		// The values are stored in this order, so a place named twice keeps the later value.
		action.store(tagIdPlace, tagId, true);
		action.store(rssiPlace, CUtil.intToString(rssi), false);
		action.store(scaledRssiPlace, CUtil.intToString(scaledRssi), false);
		action.store(frequencyPlace, CUtil.intToString(frequency), false);
		action.store(antennaPlace, CUtil.intToString(antennaId), false);
		action.store(readValuePlace, readValue, true);
		action.store(userDataPlace, userData, true);
	}

	// ---------------------------------------------------------------------------------------
	// RFID reader (NurApiReader)

	// The form has actions for S_(12), the tags an RFID inventory stream reports
	boolean applyBatchMode = false;
}
