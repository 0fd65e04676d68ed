package com.quasavex.util;

import android.content.Context;

// Stand-in for com.quasavex.util.Settings of the Cortex decoder SDK (not served): the SDK's settings
// store, the preferences file CDSDK_Settings that SharedDecoder looks for.
public class Settings
{
    private static android.content.SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences("CDSDK_Settings", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int def) { return prefs(context).getInt(key, def); }
    public static String getString(Context context, String key, String def) { return prefs(context).getString(key, def); }
    public static void putInt(Context context, String key, int value) { prefs(context).edit().putInt(key, value).commit(); }
    public static void putString(Context context, String key, String value) { prefs(context).edit().putString(key, value).commit(); }
}
