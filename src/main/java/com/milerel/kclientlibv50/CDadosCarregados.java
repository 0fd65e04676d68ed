package com.milerel.kclientlibv50;

import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.milerel.external.kclientv50.KExternalEventsHandler;

import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static global state of the running app ("loaded data"): the open forms, the project database
 * and folders, the project's settings, and the global variables. The start-up code fills the
 * settings; the defaults below are used until it does.
 */
public class CDadosCarregados
{
	// Forms
	//--------------------------------------------------
	// The first (root) form; it is also the app's main activity.
	public static CMyFormDlg firstForm;
	// The form on top, which receives scan, device and permission events.
	public static CMyFormDlg topForm;

	// Project
	//--------------------------------------------------
	// The project database: the MF* tables and the data.
	public static SqliteDatabase database;
	// Stamp of the loaded project data; it changes whenever a project is loaded, so cached
	// queries are dropped.
	public static String dataVersion = "";
	// Folder against which bare picture file names are resolved.
	public static String appDir = "";
	// Folder for temporary files (web panel pages).
	public static String dataFolder = "";
	// SQLite temp_store_directory ("" = SQLite's default); it must not contain a quote.
	public static String tempDirectory = "";
	public static String appTitle = "";
	// Theme of the app's alert dialogs (0 = the context's default).
	public static int dialogTheme = 0;

	// Project settings
	//--------------------------------------------------
	// How the second layout (index 1) is obtained: 1 or 2 = scaled from the first at load
	// (2 also scales values set at run time), 3 = designed separately, else a copy of the first.
	public static int layoutMode = 0;
	// Unit of the text sizes given to TextView.setTextSize (the sizes are converted to pixels).
	public static int textSizeUnit = TypedValue.COMPLEX_UNIT_PX;
	// When key scripts fire: 1 = key down, 2 = key up, 3 = both.
	public static int keyEventMode = 1;
	// Decimal separator shown in numeric fields (values are kept with '.').
	public static String decimalSeparator = String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
	// Numeric fields accept decimalSeparator as typed input.
	public static boolean localDecimalInput = false;
	// Separator of the token lists (event lists, column lists, action arguments).
	public static String tokenSeparator = ";";
	// Lookup controls whose source is a table (mode 1) are not selectable.
	public static boolean restrictLookups = false;
	// Database prefix value that means "no prefix".
	public static String noPrefixMarker = "-";
	// Value given to auto-fill fields (input mode 6).
	public static String autoFillValue = "";
	// New grid records are filled (their lists loaded) when they are created.
	public static boolean initEvents = true;

	// UI
	//--------------------------------------------------
	// The app's UI texts by number.
	public static String[] messages = new String[55];
	/**
	 * Only entries 52 and 54 have defaults. The others stay null until start-up fills them.
	 */
	static
	{
		messages[52] = "No";
		messages[54] = "Yes";
	}
	// Paint for drawing pictures; scaled bitmaps are filtered.
	public static Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	// Run time
	//--------------------------------------------------
	// Last touch seen by a page layout.
	public static MotionEvent lastTouchEvent;
	// Key code of the last key event (for X15 scripts).
	public static int lastKeyCode;
	// 1-based column of the last clicked table header (for X16 scripts).
	public static int clickedHeader;
	// Number of background list loads running.
	public static AtomicInteger loadingCount = new AtomicInteger(0);
	// The text-to-speech engine, once TextToSpeechWrapper.initialize made it (null before, and
	// after its shutdown).
	public static TextToSpeechWrapper textToSpeech;

	// Scanners
	//--------------------------------------------------
	// The scanner drivers of the action table (Point Mobile, Newland).
	public static ScannerReceiver pointMobileScanner = new ScannerReceiver();
	/**
	 * Both drivers are created when the class loads, before any action uses them.
	 */
	public static NewlandScannerReceiver newlandScanner = new NewlandScannerReceiver();
	// An open Star Micronics device, and where scans of drivers without their own target go (a
	// place: CTRL(n), VAR(n), GVAR(n)) with the value handed back to their scan event.
	public static StarDevice starDevice;
	/**
	 * Both stay "" until a scan action sets them.
	 */
	public static String scanTargetName = "";
	public static String scanTargetValue = "";

	// Global variables 0..999 per table prefix: the values and the "is a string" flags
	//--------------------------------------------------
	private static final HashMap<String, String[]> projectValues = new HashMap<>();
	/**
	 * Always kept in step with projectValues: both maps get their entry for a prefix together.
	 */
	private static final HashMap<String, boolean[]> projectIsString = new HashMap<>();

	/**
	 * Gives the global variables of the project with table prefix `prefix` (created empty on first
	 * use): `values.value` gets the 1000 values and `isString.values` their "is a string" flags.
	 * They are the live arrays, so writes through them are seen by everyone.
	 */
	public static synchronized void loadProjectVariables(String prefix, VariableList values, StringVariableList isString)
	{
		// Each table prefix has its own set of 1000 globals, so projects with different prefixes
		// never share them.
		String[] v = projectValues.get(prefix);
		if (v == null)
		{
			v = new String[1000];
			boolean[] s = new boolean[1000];
			// New globals start as empty strings flagged as strings.
			for (int i = 0; i < 1000; i++)
			{
				v[i] = "";
				s[i] = true;
			}
			projectValues.put(prefix, v);
			projectIsString.put(prefix, s);
		}
		// The live arrays are handed out, not copies, so callers writing outside this lock are not
		// synchronized with each other.
		values.value = v;
		isString.values = projectIsString.get(prefix);
	}

	/**
	 * Writes variable `index`: form variable 0..99 of `form`, or, when form is null, global
	 * variable 0..999 of the project with table prefix `prefix`. With setType the variable's
	 * "is a string" flag becomes isString; without it only the value changes. tempVars is null
	 * at every call.
	 */
	public static synchronized void setVariable(CMyFormDlg form, TempVars tempVars, int index, String value, boolean setType, boolean isString, String prefix)
	{
		if (form != null)
		{
			// The index is not range-checked. Outside the form's arrays it throws
			// ArrayIndexOutOfBoundsException, and so does an index outside 0..999 for globals.
			form.formVariables[index] = value;
			// Without setType the flag keeps its old value, so a number written into a string
			// variable still reads as a string.
			if (setType) form.formVariablesString[index] = isString;
			return;
		}
		// These holders only receive the arrays. The nested synchronized call re-enters the same
		// class lock, so it cannot deadlock.
		VariableList values = new VariableList(null);
		StringVariableList flags = new StringVariableList(null);
		loadProjectVariables(prefix, values, flags);
		// Writes through the shared array, so every holder of this prefix sees the change at once.
		values.value[index] = value;
		if (setType) flags.values[index] = isString;
	}

	// Intermec/Honeywell data collection service (AidcScanner)
	//--------------------------------------------------
	// The driver of the action table's actions 220-223.
	public static AidcScanner aidcScanner = new AidcScanner();

	// Beacons (BeaconScannerBridge)
	//--------------------------------------------------
	// The beacon scanner of the beacon actions (190-196); made by the first of them.
	public static BeaconScannerBridge beaconScanner;

	// External event plug-ins (ExternalEventsListener)
	//--------------------------------------------------
	// The handlers the plug-ins registered, and the listener the plug-ins the app loads are given.
	public static Vector<KExternalEventsHandler> eventHandlers = new Vector<KExternalEventsHandler>();
	public static ExternalEventsListener externalEvents = new ExternalEventsListener();

	// Camera decoder (CortexScanner)
	//--------------------------------------------------
	// The camera decoder of the decoder actions (250-261); made by the first of them.
	public static CortexScanner cortexScanner;
}
