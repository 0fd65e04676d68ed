package com.quasavex.device;

import android.os.Build;

// Stand-in for com.quasavex.device.DeviceChecks of the Cortex decoder SDK (not served): per-device
// camera workarounds. It knows no device list, so only the manufacturer check answers from Build.
public class DeviceChecks
{
    public static boolean isSamsungGalaxy()
    {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL != null && Build.MODEL.startsWith("SM-");
    }

    public static boolean prefersCamera1() { return false; }
    public static boolean hasCamera2Issues() { return false; }
    public static boolean needsAbortCaptures() { return false; }
    public static boolean setCallbackOnOpen() { return false; }
    public static boolean hasOisIssues() { return false; }
}
