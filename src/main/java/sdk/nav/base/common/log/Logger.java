package sdk.nav.base.common.log;

import android.util.Log;

/**
 * The NavApp SDK's debug log for its reflection helpers: written to the Android log when
 * enabled is set.
 */
public class Logger
{
    /**
     * Not read by debug, which writes every message it is given.
     */
    public static boolean enabled = false;

    public static void debug(String tag, String message)
    {
        Log.d(tag, message);
    }
}
