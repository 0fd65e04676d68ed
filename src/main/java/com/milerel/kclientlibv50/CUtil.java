package com.milerel.kclientlibv50;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers of the form runtime: lenient text/number conversion, masked dates and times,
 * "RRRGGGBBB" colours, fonts, running work on a form's UI handler, message boxes, paths and
 * image files.
 */
public final class CUtil
{
	private CUtil() {}

	// ---------------------------------------------------------------------------------------
	// Text

	/** First n characters; "" for n <= 0, the whole text when it is shorter. */
	static String Left(String s, int n)
	{
		if (n <= 0) return "";
		if (n >= s.length()) return s;
		return s.substring(0, n);
	}

	/** Last n characters; "" for n <= 0, the whole text when it is shorter. */
	static String Right(String s, int n)
	{
		if (n <= 0) return "";
		if (n >= s.length()) return s;
		return s.substring(s.length() - n);
	}

	/** The text from the 0-based index start on, i.e. without its first start characters. */
	static String mid(String s, int start)
	{
		if (start <= 0) return s;
		if (start >= s.length()) return "";
		return s.substring(start);
	}

	/** count characters from the 0-based index start, cut at the end of the text. */
	static String Mid(String s, int start, int count)
	{
		if (start < 0) start = 0;
		if (count <= 0 || start >= s.length()) return "";
		return s.substring(start, Math.min(s.length(), start + count));
	}

	static String trim(String s)
	{
		return s.trim();
	}

	/** The 0-based index-th piece of s split at sep, or "" when there are fewer pieces. */
	static String GetToken(String s, int index, char sep)
	{
		int from = 0;
		// GetToken("a;b;c", 1, ';') gives "b", and index 3 gives "". A negative index gives the
		// first piece.
		for (int i = 0; i < index; i++)
		{
			int at = s.indexOf(sep, from);
			if (at < 0) return "";
			from = at + 1;
		}
		int end = s.indexOf(sep, from);
		return end < 0 ? s.substring(from) : s.substring(from, end);
	}

	/**
	 * The text between the open marker and the next close marker: ("CTRL(", "CTRL(12)", ")")
	 * gives "12". Text without the open marker comes back unchanged, so a plain "12" also works;
	 * a missing close marker takes the rest of the text.
	 */
	static String substringBetween(String open, String text, String close)
	{
		int at = text.indexOf(open);
		if (at < 0) return text;
		at += open.length();
		int end = text.indexOf(close, at);
		return end < 0 ? text.substring(at) : text.substring(at, end);
	}

	/** How many times sep occurs in text. */
	static int CountSeparators(String text, String sep)
	{
		// An empty separator would match at every index, so it counts as none.
		if (sep.length() == 0) return 0;
		int count = 0;
		// Matches do not overlap: "aaaa" holds "aa" twice, "aaa" only once.
		for (int at = text.indexOf(sep); at >= 0; at = text.indexOf(sep, at + sep.length()))
			count++;
		return count;
	}

	/** One byte per character (ISO-8859-1). */
	static byte[] stringToBytes(String s)
	{
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	/** Scanned bytes read as UTF-8 text. */
	static String bytesToUtf8(byte[] b)
	{
		return new String(b, StandardCharsets.UTF_8);
	}

	/** Scanned bytes read as ANSI (Windows-1252) text. */
	static String bytesToAnsi(byte[] b)
	{
		return new String(b, java.nio.charset.Charset.forName("windows-1252"));
	}

	/** Scanned bytes as hexadecimal text, two upper-case digits a byte: {0x41, 0x0A} gives "410A". */
	static String bytesToHex(byte[] b)
	{
		StringBuilder hex = new StringBuilder();
		for (byte x : b)
			hex.append(String.format("%02X", x & 0xFF));
		return hex.toString();
	}

	/** Readable text of an exception: its message, or its class name when it has none. */
	static String getExceptionMessage(Exception e)
	{
		String m = e.getMessage();
		return (m == null || m.length() == 0) ? e.toString() : m;
	}

	/** A new unique id (random UUID text). */
	static String generateId()
	{
		return UUID.randomUUID().toString();
	}

	// ---------------------------------------------------------------------------------------
	// Numbers

	private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?");
	private static final Pattern PLAIN_NUMBER = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");

	/**
	 * The leading decimal integer of the text (sign allowed, blanks around ignored): "12" 12,
	 * "-2" -2, "041164204" 41164204, "5.0" 5. Blank or unparsable text gives 0; never throws.
	 */
	static int StringToInt(String s)
	{
		if (s == null) return 0;
		s = s.trim();
		int i = 0, n = s.length();
		boolean negative = false;
		if (i < n && (s.charAt(i) == '-' || s.charAt(i) == '+'))
		{
			negative = s.charAt(i) == '-';
			i++;
		}
		long v = 0;
		for (; i < n && s.charAt(i) >= '0' && s.charAt(i) <= '9'; i++)
		{
			v = v * 10 + (s.charAt(i) - '0');
			// Capped at 2^31 while reading, so the long cannot overflow. One past MAX_VALUE lets
			// "-2147483648" come out as MIN_VALUE exactly, while "99999999999" gives MAX_VALUE.
			if (v > 1L + Integer.MAX_VALUE) v = 1L + Integer.MAX_VALUE;
		}
		if (negative) v = -v;
		return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, v));
	}

	/** The leading '.'-decimal number of the text; blank or unparsable text gives 0. */
	static double StringToDouble(String s)
	{
		if (s == null) return 0;
		Matcher m = NUMBER.matcher(s.trim());
		// Only the leading number counts: "12abc" gives 12, "1,5" gives 1, "1e" gives 1 and ".5"
		// gives 0.5.
		if (!m.lookingAt()) return 0;
		return Double.parseDouble(m.group());
	}

	/** Whether the first len characters of s are a plain number ("2", "-0.5", "0.0"). */
	static boolean isNumeric(String s, int len)
	{
		// Exponents are not accepted: "1e3" gives false, while "5." and ".5" give true.
		return PLAIN_NUMBER.matcher(s.substring(0, Math.min(len, s.length()))).matches();
	}

	/** Decimal text of a whole number. */
	static String intToString(long v)
	{
		return Long.toString(v);
	}

	/**
	 * Plain '.'-decimal text with exactly decimals decimals and no grouping. The value is first
	 * rounded to width significant digits (which drops binary noise such as 0.30000000000000004);
	 * round false cuts the remaining digits off instead of rounding half up.
	 */
	static String DoubleToString(double v, int width, int decimals, boolean round)
	{
		BigDecimal d = BigDecimal.valueOf(v);
		// 0.1 + 0.2 with width 15 becomes 0.3. valueOf reads the double's shortest text, so 2.675
		// to 2 decimals gives "2.68". With round false, 2.679 gives "2.67". A width of 0 or less
		// skips this step.
		if (width > 0) d = d.round(new MathContext(width, RoundingMode.HALF_UP));
		return d.setScale(decimals, round ? RoundingMode.HALF_UP : RoundingMode.DOWN).toPlainString();
	}

	// ---------------------------------------------------------------------------------------
	// Dates and times
	//
	// Internal forms, independent of any mask: date "yyyyMMdd", time "HHmmss", date-time
	// "yyyyMMddHHmmss". A mask lays the fields out with letter runs (case does not matter):
	// Y year (YY two digits), M month, D day, H hour, N minute, S second; an M run after an H run,
	// or in a time mask, is the minute ("DD/MM/YYYY HH:MM:SS", "HH:MM"). Other characters are
	// separators. Masked text may leave out leading zeros when a separator follows the field.

	private static final int DATE = 1, TIME = 2, DATETIME = 3;
	private static final int YEAR = 0, MONTH = 1, DAY = 2, HOUR = 3, MINUTE = 4, SECOND = 5;

	/** Field of the mask letter c, or -1 for a separator. */
	private static int maskField(char c, boolean minutes)
	{
		switch (Character.toUpperCase(c))
		{
			case 'Y': return YEAR;
			case 'M': return minutes ? MINUTE : MONTH;
			case 'D': return DAY;
			case 'H': return HOUR;
			case 'N': return MINUTE;
			case 'S': return SECOND;
			default: return -1;
		}
	}

	/**
	 * Reads text laid out by mask into {year, month, day, hour, minute, second}, or null when it
	 * does not fit or is no valid date/time. Fields the mask lacks get defaults (the current
	 * year, day and month 1, time 0); time fields cut off at the end of the text count as 0
	 * (a time still needs its hour).
	 */
	private static int[] readMasked(String text, String mask, int kind)
	{
		int[] f = {Calendar.getInstance().get(Calendar.YEAR), 1, 1, 0, 0, 0};
		text = text.trim();
		int pos = 0;
		boolean afterHour = false;
		for (int i = 0; i < mask.length(); )
		{
			// An M run means minutes in a time mask, or once an H run has been seen.
			int field = maskField(mask.charAt(i), kind == TIME || afterHour);
			if (field < 0)
			{
				// A separator of the mask skips one non-digit of the text.
				if (pos < text.length() && !Character.isDigit(text.charAt(pos))) pos++;
				i++;
				continue;
			}
			int run = 1;
			while (i + run < mask.length() && Character.toUpperCase(mask.charAt(i + run)) == Character.toUpperCase(mask.charAt(i))) run++;
			i += run;
			if (field == HOUR) afterHour = true;
			// A field followed by another field has a fixed width; otherwise it ends at a non-digit.
			boolean fixed = i < mask.length() && maskField(mask.charAt(i), kind == TIME || afterHour) >= 0;
			int start = pos;
			while (pos < text.length() && Character.isDigit(text.charAt(pos)) && (!fixed || pos - start < run)) pos++;
			if (pos == start)
			{
				// Time fields (in a time, those after the hour) may be cut off at the end of the text.
				if (pos < text.length() || field < HOUR || (kind == TIME && field == HOUR)) return null;
				continue;
			}
			// More than nine digits is rejected, so parseInt cannot overflow.
			if (pos - start > 9) return null;
			int v = Integer.parseInt(text.substring(start, pos));
			// Two-digit years pivot at 50: 49 gives 2049 and 50 gives 1950. A year run of three or
			// more letters keeps "24" as year 24.
			if (field == YEAR && pos - start <= 2 && run <= 2) v += v < 50 ? 2000 : 1900;
			// Fields of the other kind are read past and dropped: a date mask with time fields
			// accepts the time and ignores it.
			if ((kind == DATE && field >= HOUR) || (kind == TIME && field < HOUR)) continue;
			f[field] = v;
		}
		if (pos < text.length()) return null;
		return valid(f) ? f : null;
	}

	/** Reads an internal form (separators - / : . T and blanks allowed, as in "2024-01-31"). */
	private static int[] readInternal(String text, int kind)
	{
		StringBuilder b = new StringBuilder();
		for (char c : text.trim().toCharArray())
		{
			// Only digits are kept, so "2024-01-31" and "20240131" read alike. Any other character
			// rejects the text.
			if (Character.isDigit(c)) b.append(c);
			else if ("-/:.T ".indexOf(c) < 0) return null;
		}
		String d = b.toString();
		int[] f = {0, 1, 1, 0, 0, 0};
		int n = d.length();
		if (kind == TIME)
		{
			// Four digits mean HHmm with seconds 0: "1030" is 10:30:00.
			if (n != 4 && n != 6) return null;
			for (int i = 0; i < n / 2; i++) f[HOUR + i] = Integer.parseInt(d.substring(2 * i, 2 * i + 2));
		}
		else
		{
			// A date-time may leave out its seconds (12 digits) or its whole time (8 digits).
			if (n != 8 && !(kind == DATETIME && (n == 12 || n == 14))) return null;
			f[YEAR] = Integer.parseInt(d.substring(0, 4));
			f[MONTH] = Integer.parseInt(d.substring(4, 6));
			f[DAY] = Integer.parseInt(d.substring(6, 8));
			for (int i = 0; 8 + 2 * i < n; i++) f[HOUR + i] = Integer.parseInt(d.substring(8 + 2 * i, 10 + 2 * i));
		}
		return valid(f) ? f : null;
	}

	private static boolean valid(int[] f)
	{
		if (f[YEAR] < 0 || f[YEAR] > 9999 || f[MONTH] < 1 || f[MONTH] > 12 || f[DAY] < 1) return false;
		Calendar c = Calendar.getInstance();
		// clear() drops the current time's fields, so only year and month set the month's length:
		// 20240229 is valid, 20230229 is not.
		c.clear();
		c.set(f[YEAR], f[MONTH] - 1, 1);
		return f[DAY] <= c.getActualMaximum(Calendar.DAY_OF_MONTH)
				&& f[HOUR] >= 0 && f[HOUR] <= 23 && f[MINUTE] >= 0 && f[MINUTE] <= 59 && f[SECOND] >= 0 && f[SECOND] <= 59;
	}

	private static String pad(int v, int width)
	{
		String s = Integer.toString(v);
		while (s.length() < width) s = "0" + s;
		return s;
	}

	private static String internal(int[] f, int kind)
	{
		String date = pad(f[YEAR], 4) + pad(f[MONTH], 2) + pad(f[DAY], 2);
		String time = pad(f[HOUR], 2) + pad(f[MINUTE], 2) + pad(f[SECOND], 2);
		return kind == DATE ? date : kind == TIME ? time : date + time;
	}

	private static String writeMasked(int[] f, String mask, int kind)
	{
		StringBuilder b = new StringBuilder();
		boolean afterHour = false;
		for (int i = 0; i < mask.length(); )
		{
			int field = maskField(mask.charAt(i), kind == TIME || afterHour);
			if (field < 0)
			{
				b.append(mask.charAt(i++));
				continue;
			}
			int run = 1;
			while (i + run < mask.length() && Character.toUpperCase(mask.charAt(i + run)) == Character.toUpperCase(mask.charAt(i))) run++;
			i += run;
			if (field == HOUR) afterHour = true;
			// A YY run writes the year's last two digits. Any other run pads to its length but
			// never cuts: D with day 31 gives "31".
			b.append(field == YEAR && run == 2 ? pad(f[YEAR] % 100, 2) : pad(f[field], run));
		}
		return b.toString();
	}

	/** Masked text to the internal form; "" when the text is no valid value. */
	private static String unformat(String text, String mask, int kind)
	{
		// The masked reading comes first, so text laid out by the mask wins over an internal
		// reading of the same digits.
		int[] f = readMasked(text, mask, kind);
		if (f == null) f = readInternal(text, kind);
		return f == null ? "" : internal(f, kind);
	}

	/** Internal form (or text already laid out by the mask) to masked text; other text is kept. */
	private static String format(String value, String mask, int kind)
	{
		// Stored values are internal, so that reading comes first. A value that neither reading
		// accepts is returned unchanged.
		int[] f = readInternal(value, kind);
		if (f == null) f = readMasked(value, mask, kind);
		return f == null ? value : writeMasked(f, mask, kind);
	}

	static String formatDate(String value, String mask) { return format(value, mask, DATE); }

	static String formatTime(String value, String mask) { return format(value, mask, TIME); }

	static String formatDateTime(String value, String mask) { return format(value, mask, DATETIME); }

	static String unformatDate(String text, String mask) { return unformat(text, mask, DATE); }

	static String unformatTime(String text, String mask) { return unformat(text, mask, TIME); }

	static String unformatDateTime(String text, String mask) { return unformat(text, mask, DATETIME); }

	/**
	 * These checks accept only text laid out by the mask, not the internal form.
	 */
	static boolean isValidDate(String text, String mask) { return readMasked(text, mask, DATE) != null; }

	static boolean isValidTime(String text, String mask) { return readMasked(text, mask, TIME) != null; }

	static boolean isValidDateTime(String text, String mask) { return readMasked(text, mask, DATETIME) != null; }

	/** The current date ("yyyyMMdd") and time ("HHmmss"). */
	static void getDateAndTime(StringHolder date, StringHolder time)
	{
		Calendar c = Calendar.getInstance();
		int[] f = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
		date.value = internal(f, DATE);
		time.value = internal(f, TIME);
	}

	static long CurrentTimeMillis()
	{
		return System.currentTimeMillis();
	}

	/** Thread.sleep that ignores interruption. */
	static void Sleep(int ms)
	{
		try
		{
			// An interruption ends the sleep early, and the thread's interrupt flag stays cleared.
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}

	// ---------------------------------------------------------------------------------------
	// Colours

	/**
	 * Decodes a designer colour: decimal "RRRGGGBBB" text ("041164204" is rgb(41, 164, 204)).
	 * Negative codes (-1 transparent, -2 default) give Color.TRANSPARENT; callers that draw -2
	 * differently test for it first. Colour expressions are resolved by the callers
	 * (PathUtil.resolve with the same prefix), so the prefix selects nothing here.
	 */
	static int parseColor(String code, String prefix)
	{
		int v = StringToInt(code);
		if (v < 0) return Color.TRANSPARENT;
		// Each part is capped at 255: "255000000" and "300000000" are both pure red, and "12" is
		// rgb(0, 0, 12).
		return Color.rgb(Math.min(255, v / 1000000), Math.min(255, v / 1000 % 1000), Math.min(255, v % 1000));
	}

	private static final int[] SERIES_COLORS = {
		Color.rgb(41, 164, 204), Color.rgb(230, 80, 60), Color.rgb(90, 180, 70), Color.rgb(250, 190, 40),
		Color.rgb(150, 90, 190), Color.rgb(240, 130, 40), Color.rgb(60, 90, 170), Color.rgb(200, 70, 140),
		Color.rgb(120, 120, 120), Color.rgb(20, 140, 120), Color.rgb(160, 110, 60), Color.rgb(0, 0, 0)
	};

	/** The index-th palette colour for a series or slice, leaving out the chart's background. */
	static int GetSeriesColor(int index, int backColor)
	{
		int count = 0;
		for (int c : SERIES_COLORS) if (c != backColor) count++;
		// index wraps over the colours left. With a white background all twelve remain, so index
		// 12 gives the first colour; with black, index 11 does. A negative index matches no colour
		// and falls through to the first.
		int wanted = index % count;
		for (int c : SERIES_COLORS)
		{
			if (c == backColor) continue;
			if (wanted-- == 0) return c;
		}
		return SERIES_COLORS[0];
	}

	// ---------------------------------------------------------------------------------------
	// Fonts
	//
	// Style codes 0..7: 1 bold, 2 underline, 3 italic, 4 bold italic, 5 bold underline,
	// 6 bold italic underline, 7 italic underline.

	private static int typefaceStyle(int styleCode)
	{
		int style = Typeface.NORMAL;
		// Underline (codes 2, 5, 6, 7) is no typeface style; applyFont sets it as a paint flag.
		// Codes outside 0..7 give plain text.
		if (styleCode == 1 || styleCode == 4 || styleCode == 5 || styleCode == 6) style |= Typeface.BOLD;
		if (styleCode == 3 || styleCode == 4 || styleCode == 6 || styleCode == 7) style |= Typeface.ITALIC;
		return style;
	}

	/** The typeface of a font family name ("" for the default font) with the code's bold/italic. */
	static Typeface CreateTypeface(String fontName, int styleCode, String prefix)
	{
		return Typeface.create(fontName.length() == 0 ? null : fontName, typefaceStyle(styleCode));
	}

	/** Sets font, style code and size (a layout value, converted by the form) on a text view. */
	static void applyFont(CMyFormDlg owner, TextView view, String fontName, int size, int styleCode, String prefix)
	{
		// Passing the style again lets TextView fake bold or italic when the family has no such
		// face.
		view.setTypeface(CreateTypeface(fontName, styleCode, prefix), typefaceStyle(styleCode));
		view.setTextSize(CDadosCarregados.textSizeUnit, owner.convertValue(size));
		// The flag is also cleared, so restyling a view drops an earlier underline.
		if (styleCode == 2 || styleCode == 5 || styleCode == 6 || styleCode == 7)
			view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		else
			view.setPaintFlags(view.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
	}

	// ---------------------------------------------------------------------------------------
	// UI thread

	/**
	 * Runs action on the handler's thread: directly when already there, else posted. With wait
	 * the caller blocks until the action has finished.
	 */
	static void runOnUiThread(boolean wait, Handler handler, final UiAction action)
	{
		// Already on the handler's thread, the action runs inline, so waiting never blocks the
		// thread that has to run it.
		if (handler.getLooper() == Looper.myLooper())
		{
			action.run();
			return;
		}
		final CountDownLatch done = new CountDownLatch(1);
		boolean posted = handler.post(new Runnable()
		{
			public void run()
			{
				try
				{
					action.run();
				}
				finally
				{
					// Counted down even when the action throws, so a waiting caller is always
					// released.
					done.countDown();
				}
			}
		});
		// A failed post means the action never runs, so nothing is waited for.
		if (!wait || !posted) return;
		boolean interrupted = false;
		while (true)
		{
			try
			{
				done.await();
				break;
			}
			catch (InterruptedException e)
			{
				// An interruption does not end the wait; the flag is set again after the action
				// has finished.
				interrupted = true;
			}
		}
		if (interrupted) Thread.currentThread().interrupt();
	}

	/** Shows an OK message box owned by the form, from any thread (does not wait for it). */
	static void ShowMessage(final String title, final String text, final CMyFormDlg owner, Handler handler)
	{
		runOnUiThread(false, handler, new UiAction()
		{
			public void run()
			{
				new AlertDialog.Builder(owner)
					.setTitle(title)
					.setMessage(text)
					.setPositiveButton(android.R.string.ok, null)
					.show();
			}
		});
	}

	// ---------------------------------------------------------------------------------------
	// Paths and files

	/**
	 * Turns a designer path ("dir\\file") into a device path: '\' becomes '/', doubled
	 * separators are merged (the "//" of "scheme://" is kept).
	 */
	static String normalizePath(String path)
	{
		String p = path.replace('\\', '/');
		int start = p.indexOf("://");
		start = start < 0 ? 0 : start + 3;
		StringBuilder b = new StringBuilder(p.substring(0, start));
		for (int i = start; i < p.length(); i++)
		{
			char c = p.charAt(i);
			if (c == '/' && b.length() > start && b.charAt(b.length() - 1) == '/') continue;
			b.append(c);
		}
		return b.toString();
	}

	/** The folder path ending with '/', ready for a file name; create makes the folder. */
	static String BuildPath(String dir, boolean create)
	{
		String p = normalizePath(dir);
		// An empty path stays empty rather than becoming "/", the root folder.
		if (p.length() == 0) return p;
		if (!p.endsWith("/")) p += "/";
		if (create) new File(p).mkdirs();
		return p;
	}

	/**
	 * Downloads a remote file into the temporary folder and returns the local path, or the url
	 * unchanged when the download fails. Without overwrite an earlier copy is reused. The
	 * download runs on its own thread (callers may be on the UI thread) and is waited for.
	 */
	static String getLocalCopy(final String url, boolean overwrite)
	{
		String name = url;
		int q = name.indexOf('?');
		if (q >= 0) name = name.substring(0, q);
		name = name.substring(name.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		String ext = dot >= 0 ? name.substring(dot) : "";
		// The name is the whole url's hash plus its extension, so the same url always maps to the
		// same file. The query string counts for the hash but not for the extension.
		final File target = new File(System.getProperty("java.io.tmpdir"), "K_IMG_" + Integer.toHexString(url.hashCode()) + ext);
		if (!overwrite && target.exists()) return target.getPath();
		// An array lets the download thread report success, and join makes its write visible here.
		final boolean[] ok = {false};
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					InputStream in = new URL(url).openStream();
					OutputStream out = new FileOutputStream(target);
					try
					{
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
						ok[0] = true;
					}
					finally
					{
						in.close();
						out.close();
						// A partial file is deleted, so a later call without overwrite does not
						// reuse it.
						if (!ok[0]) target.delete();
					}
				}
				catch (IOException e)
				{
				}
			}
		});
		t.start();
		try
		{
			t.join();
		}
		catch (InterruptedException e)
		{
		}
		return ok[0] ? target.getPath() : url;
	}

	/**
	 * The bitmap turned upright by the EXIF orientation of its file (90, 180 or 270 degrees);
	 * unchanged when the file has no orientation or cannot be read.
	 */
	static Bitmap applyExifOrientation(Bitmap bitmap, String path)
	{
		int orientation;
		try
		{
			orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		}
		catch (IOException e)
		{
			return bitmap;
		}
		// Mirrored and unknown orientations rotate by 0 and leave the bitmap as it is.
		int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
				: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
				: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		if (degrees == 0) return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private static void writeLE(OutputStream out, long v, int bytes) throws IOException
	{
		// Little-endian, lowest byte first, as BMP and "II" TIFF need.
		for (int i = 0; i < bytes; i++) out.write((int) (v >> (8 * i)) & 0xFF);
	}

	/**
	 * Writes the bitmap as an uncompressed 24-bit Windows BMP. The two flags are false at the only
	 * caller and change nothing here.
	 */
	static void SaveBmp(Bitmap bitmap, String fileName, boolean flag1, boolean flag2) throws IOException
	{
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// Rows are padded to whole 4-byte words: a width of 5 needs 15 bytes and gets 16.
		int rowSize = (w * 3 + 3) / 4 * 4;
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		OutputStream out = new BufferedOutputStream(new FileOutputStream(fileName));
		try
		{
			// file header
			out.write('B');
			out.write('M');
			// The pixels follow 54 bytes of headers (14 file, 40 info).
			writeLE(out, 54L + (long) rowSize * h, 4);
			writeLE(out, 0, 4);
			writeLE(out, 54, 4);
			// BITMAPINFOHEADER: bottom-up rows, 24 bits, no compression, 72 dpi
			writeLE(out, 40, 4);
			writeLE(out, w, 4);
			// A positive height marks bottom-up rows, hence the loop from the last row up.
			writeLE(out, h, 4);
			writeLE(out, 1, 2);
			writeLE(out, 24, 2);
			writeLE(out, 0, 4);
			writeLE(out, (long) rowSize * h, 4);
			// 2835 pixels per metre is 72 dpi.
			writeLE(out, 2835, 4);
			writeLE(out, 2835, 4);
			writeLE(out, 0, 4);
			writeLE(out, 0, 4);
			for (int y = h - 1; y >= 0; y--)
			{
				for (int x = 0; x < w; x++)
				{
					int c = pixels[y * w + x];
					// BMP stores blue, green, red; the pixel's alpha is dropped.
					out.write(Color.blue(c));
					out.write(Color.green(c));
					out.write(Color.red(c));
				}
				for (int x = w * 3; x < rowSize; x++) out.write(0);
			}
		}
		finally
		{
			out.close();
		}
	}

	/** Writes the bitmap as an uncompressed baseline RGB TIFF (one strip, 72 dpi). */
	static void SaveTiff(Bitmap bitmap, String fileName) throws IOException
	{
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		final int entries = 12;
		// Offsets follow the 8-byte header, the 2-byte entry count, twelve 12-byte entries and the
		// 4-byte next-IFD link: bits at 158, x resolution at 164, y resolution at 172 and pixels
		// at 180.
		final int bitsAt = 8 + 2 + entries * 12 + 4;
		final int xResAt = bitsAt + 6, yResAt = xResAt + 8, dataAt = yResAt + 8;
		OutputStream out = new BufferedOutputStream(new FileOutputStream(fileName));
		try
		{
			out.write('I');
			out.write('I');
			writeLE(out, 42, 2);
			writeLE(out, 8, 4);
			// The entries are in ascending tag order, as TIFF requires: width, height, bits per
			// sample, no compression, RGB, strip offset, 3 samples, rows per strip, strip bytes,
			// both resolutions and the inch unit.
			writeLE(out, entries, 2);
			// tag, type (3 short, 4 long, 5 rational), count, value or offset
			int[][] ifd = {
				{256, 4, 1, w}, {257, 4, 1, h}, {258, 3, 3, bitsAt}, {259, 3, 1, 1}, {262, 3, 1, 2},
				{273, 4, 1, dataAt}, {277, 3, 1, 3}, {278, 4, 1, h}, {279, 4, 1, w * h * 3},
				{282, 5, 1, xResAt}, {283, 5, 1, yResAt}, {296, 3, 1, 2}
			};
			for (int[] e : ifd)
			{
				writeLE(out, e[0], 2);
				writeLE(out, e[1], 2);
				writeLE(out, e[2], 4);
				// A single short is left-justified in the 4-byte value field.
				if (e[1] == 3 && e[2] == 1)
				{
					writeLE(out, e[3], 2);
					writeLE(out, 0, 2);
				}
				else
					writeLE(out, e[3], 4);
			}
			// A next-IFD offset of 0 ends the directory chain.
			writeLE(out, 0, 4);
			// 8 bits for each of the three samples at bitsAt, then the two 72/1 rationals.
			for (int i = 0; i < 3; i++) writeLE(out, 8, 2);
			writeLE(out, 72, 4);
			writeLE(out, 1, 4);
			writeLE(out, 72, 4);
			writeLE(out, 1, 4);
			for (int c : pixels)
			{
				// Top row first, red before blue, and no row padding, unlike the BMP.
				out.write(Color.red(c));
				out.write(Color.green(c));
				out.write(Color.blue(c));
			}
		}
		finally
		{
			out.close();
		}
	}

	// Files and keys (QuotedPrintable)
	/** A byte as the character of the same code, 0..255: (byte) 0xE9 gives 'é'. */
	static char ByteToChar(byte b)
	{
		return (char) (b & 0xFF);
	}

	// Play billing (PlayBillingHelper)

	/** The moment of c in the internal form: "yyyyMMddHHmmss" with time, else "yyyyMMdd". */
	static String formatDateTime(Calendar c, boolean withTime)
	{
		int[] f = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
		return internal(f, withTime ? DATETIME : DATE);
	}

	// RFID reader (NurApiReader)

	/** The text of value, def when it is null. */
	static String toStringOrDefault(String value, String def)
	{
		return value == null ? def : value;
	}

	/** Text without the blanks around it, "" for null; upper case when upper. */
	static String normalizeString(String s, boolean upper)
	{
		String text = s == null ? "" : s.trim();
		return upper ? text.toUpperCase() : text;
	}

	/** The first len bytes as text, one character per byte (ISO-8859-1): the inverse of stringToBytes. */
	static String bytesToString(byte[] b, int len)
	{
		return new String(b, 0, Math.min(len, b.length), StandardCharsets.ISO_8859_1);
	}

	// Camera decoder (CortexScanner)
	/** Whether s begins with prefix, case as written. */
	static boolean startsWith(String s, String prefix)
	{
		return s != null && s.startsWith(prefix);
	}

	/** The leading '.'-decimal number of the text as a float; blank or unparsable text gives 0. */
	static float stringToFloat(String s)
	{
		return (float) StringToDouble(s);
	}
}
