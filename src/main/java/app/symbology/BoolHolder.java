package app.symbology;

import android.util.Log;

/**
 * The SDK's debug log: each line goes to the Android log at debug level under its tag.
 */
public class BoolHolder
{
	/**
	 * Every line goes out at debug level; this method applies no other level or filter.
	 */
	public static void log(String tag, String msg)
	{
		Log.d(tag, msg);
	}
}
