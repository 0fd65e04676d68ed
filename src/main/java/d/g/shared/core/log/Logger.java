package d.g.shared.core.log;

import android.util.Log;

/**
 * The NavApp SDK's log: a level is written to the Android log when its flag is set.
 */
public class Logger
{
    /**
     * Nothing here reads these flags: debug, warn and info write to the Android log whatever they
     * are set to.
     */
    public static boolean DEBUG = false;
    public static boolean WARN = true;
    public static boolean INFO = true;

    public static void debug(String tag, String message)
    {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message)
    {
        Log.w(tag, message);
    }

    public static void info(String tag, String message)
    {
        Log.i(tag, message);
    }
}
