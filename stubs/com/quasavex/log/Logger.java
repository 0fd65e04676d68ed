package com.quasavex.log;

import android.util.Log;

// Stand-in for com.quasavex.log.Logger of the Cortex decoder SDK (not served): gated logging.
public class Logger
{
    public static void debug(String tag, String msg)
    {
        if (Log.isLoggable(tag, Log.DEBUG)) Log.d(tag, msg);
    }

    public static void verbose(String tag, String msg)
    {
        if (Log.isLoggable(tag, Log.VERBOSE)) Log.v(tag, msg);
    }
}
