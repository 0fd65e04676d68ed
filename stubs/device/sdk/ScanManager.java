package device.sdk;

// Stand-in for device.sdk.ScanManager of Point Mobile's device SDK (a shared library of the
// handheld's firmware, not served): the members ScannerReceiver calls, over one simulated scanner
// module whose settings, like the real service's, outlive each ScanManager object. A run makes the
// module read a code with scan(context, data, symType): as on the device, a code is read only while
// the trigger button is enabled or a one-time (software) trigger is on, and only when its
// symbology is enabled; the read is kept for aDecodeGetResult and, with result type 0 (user
// message), announced by the "device.common.USERMSG" broadcast.

import android.content.Context;
import android.content.Intent;

import device.common.DecodeResult;

public class ScanManager
{
	// the module's type: 0 none, -1 unknown, else a module
	public static int moduleType = 1;
	static int resultType = 2;
	static int triggerMode = 0;
	static int triggerEnable = 1;
	static int triggerOn = 0;
	static final int[] symEnable = new int[71];
	static int readType = 0;
	static byte[] readValue;

	static
	{
		java.util.Arrays.fill(symEnable, 1);
	}

	/**
	 * A code of symbology symType held in front of the reader with the trigger pressed. True when
	 * the module reads it.
	 */
	public static synchronized boolean scan(Context context, byte[] data, int symType)
	{
		if (moduleType <= 0 || (triggerEnable == 0 && triggerOn == 0) || symEnable[symType] == 0)
			return false;
		readType = symType;
		readValue = data.clone();
		// a one-time trigger ends with its read
		triggerOn = 0;
		if (resultType == 0)
			context.sendBroadcast(new Intent("device.common.USERMSG"));
		return true;
	}

	public void aDecodeAPIInit() {}

	public void aDecodeAPIDeinit() {}

	public int aDecodeGetModuleType() { return moduleType; }

	public int aDecodeGetResultType() { return resultType; }

	public void aDecodeSetResultType(int type) { resultType = type; }

	public int aDecodeGetTriggerMode() { return triggerMode; }

	public void aDecodeSetTriggerMode(int mode) { triggerMode = mode; }

	public int aDecodeGetTriggerEnable() { return triggerEnable; }

	public void aDecodeSetTriggerEnable(int enable) { triggerEnable = enable; }

	public void aDecodeSetTriggerOn(int on) { triggerOn = on; }

	public int aDecodeSymGetEnable(int symIndex) { return symEnable[symIndex]; }

	public void aDecodeSymSetEnable(int symIndex, int enable) { symEnable[symIndex] = enable; }

	// Hands over the last read (symType 0 when there is none) and clears it.
	public void aDecodeGetResult(DecodeResult result)
	{
		synchronized (ScanManager.class)
		{
			result.symType = readType;
			result.decodeValue = readValue;
			readType = 0;
			readValue = null;
		}
	}
}
