/*
 * Drives a barcode scanner through broadcast intents. connect checks the Build manufacturer or
 * brand prefix, registers this receiver for scan results and sends a configuration broadcast.
 * waitForScan powers the scanner when needed, can trigger it, and blocks on a lock until onReceive
 * hands over a barcode or the timeout passes. Barcodes that arrive while nothing waits go to
 * CDadosCarregados.topForm.showTargetDialog with target, tag and a mapped type code. Methods
 * return 0 or a negative code with text in errorMessage, and a non-null context, set by connect,
 * marks the connection.
 */
package com.milerel.kclientlibv50;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.concurrent.atomic.AtomicBoolean;

public class NewlandScannerReceiver extends BroadcastReceiver {
	
	private Context context = null;
	private boolean powerOn = false;
	public String target = "";
	public String tag = "";
	public String errorMessage = "";
	/**
	 * Read by onReceive, which runs on the broadcast-delivering thread while waitForScan blocks on
	 * another.
	 */
	private volatile boolean waitingForScan = false;
	private Object scanLock = null;
	private AtomicBoolean scanReceived = null;
	private String scannedData = "";
	
	/**
	 * Returns -912 when not connected and -917 otherwise; readBuffer behaves the same way.
	 */
	int unsupportedScanner (IntArrayHolder data, IntHolder hHandle) {
		if (context == null) {
			errorMessage = "Not connected to scanner!";
			return -912;
		}
		errorMessage = "Function not supported by this API!";
		return -917;
	}
	
	public int connect(Context ctx) {
		// Determine if this is a Newland Device.
		String s1 = Build.MANUFACTURER;
		String s2 = Build.BRAND;
		// Case is ignored, and a match on either the manufacturer or the brand is enough;
		// otherwise the result is -908.
		if (!s1.toUpperCase().startsWith("NEWLAND") &&
				!s2.toUpperCase().startsWith("NEWLAND")) {
			errorMessage = "This is not a Newland device!\r\n"
					+ "Detected Device: " + s1 + ", " + s2;
			return -908;
		}

		// On a reconnect the earlier registration is removed first, so the receiver is never
		// registered twice.
		disconnect();  // Ensures the receiver is unregistered

		try {
			context = ctx;
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction("nlscan.action.SCANNER_RESULT"); 
			context.registerReceiver(this, iFilter);

			Intent intent = new Intent("ACTION_BAR_SCANCFG"); 
			intent.putExtra("EXTRA_SCAN_MODE", 3);
			// Sends the same power value that setPowerMode(false) sends.
			intent.putExtra("EXTRA_SCAN_POWER", 0);
			context.sendBroadcast(intent);       
		} catch (Exception ex) {
			errorMessage = "Error initializing scanner!\r\n" + CUtil.getExceptionMessage(ex);
			return -908;
		}
		
		waitingForScan = false;
		return 0;
	}
	
	int waitForScan(int timeoutMSecs,
			boolean startScan, final StringHolder lData, IntHolder hHandle) {
		if (context == null) {
			errorMessage = "Not connected to scanner!";
			return -912;
		}
		
		// Only a call that powered the scanner up here powers it down again; power turned on
		// through setPowerMode stays on.
		boolean wasPowerOn = powerOn;
		
		// Turn scanner on, then trigger the scan
		if (!wasPowerOn) {
			Intent intent = new Intent("ACTION_BAR_SCANCFG");
			intent.putExtra("EXTRA_SCAN_POWER", 1);
			intent.putExtra("EXTRA_SCAN_MODE", 3);
			intent.putExtra("EXTRA_TRIG_MODE", 0);
			context.sendBroadcast(intent);
		}
		if (startScan) {
			if (!wasPowerOn)
				CUtil.Sleep(200);
			Intent outIntent = new Intent("nlscan.action.SCANNER_TRIG");
			// The device takes whole seconds clamped to 1..9, so 500 ms gives 1, 4500 gives 4 and
			// 20000 gives 9. The wait below still uses the full millisecond timeout.
			int iTimeout = (int) (timeoutMSecs / 1000);
			if (iTimeout < 1)
				iTimeout = 1;
			else if (iTimeout > 9)
				iTimeout = 9;
			outIntent.putExtra("SCAN_TIMEOUT", iTimeout);
			context.sendBroadcast(outIntent);
		}

		// A new lock and flag are made for each call, and waitingForScan is raised only after both
		// exist, so onReceive never touches a stale pair.
		scanLock = new Object();
		scanReceived = new AtomicBoolean(false);
		waitingForScan = true;
		
		synchronized (scanLock) {
			try {
				// Checking the flag under the lock catches a scan that arrived before the wait
				// began; an interrupted wait falls through to the recheck below.
				if (!scanReceived.get())
					scanLock.wait(timeoutMSecs);
			} catch (Exception exx) {}
			
			if (!scanReceived.get()) {
				if (!wasPowerOn) {
					Intent intent = new Intent("ACTION_BAR_SCANCFG");
					intent.putExtra("EXTRA_SCAN_POWER", 0);
					intent.putExtra("EXTRA_SCAN_MODE", 3);
					context.sendBroadcast(intent);
				}
				
				waitingForScan = false;
				errorMessage = "Timeout waiting for scan!";
				return -903;
			}
		}
		
		lData.value = scannedData;
		// A successful scan always reports handle 0.
		hHandle.value = 0;
		
		if (!wasPowerOn) {
			Intent intent = new Intent("ACTION_BAR_SCANCFG");
			intent.putExtra("EXTRA_SCAN_POWER", 0);
			intent.putExtra("EXTRA_SCAN_MODE", 3);
			context.sendBroadcast(intent);
		}
		waitingForScan = false;
		return 0;
	}
	
	public int setPowerMode(boolean value) {
		if (context == null) {
			errorMessage = "Not connected to scanner!";
			return -912;
		}
		
		Intent intent = new Intent("ACTION_BAR_SCANCFG");
		intent.putExtra("EXTRA_SCAN_POWER", value ? 1 : 0);
		intent.putExtra("EXTRA_SCAN_MODE", 3);
		intent.putExtra("EXTRA_TRIG_MODE", 0);
		context.sendBroadcast(intent);
		
		powerOn = value;
		return 0;
	}
	
	int readBuffer(int[] bufData, int iLength) {
		if (context == null) {
			errorMessage = "Not connected to scanner!";
			return -912;
		}
		errorMessage = "Function not supported by this API!";
		return -917;
	}
	
	public int disconnect() {
		if (context != null) {
			// context is cleared only if every step succeeds, so a failure leaves the receiver
			// connected and returns -911.
			try {
				context.unregisterReceiver(this);
		        Intent intent = new Intent("ACTION_BAR_SCANCFG");
		        intent.putExtra("EXTRA_SCAN_MODE", 1);
		        intent.putExtra("EXTRA_SCAN_POWER", 1);
		        context.sendBroadcast(intent);
		        context = null;
			} catch (Exception ex) {
				errorMessage = "Error releasing scanner manager API!\r\n" + CUtil.getExceptionMessage(ex);
				return -911;
			}
		}
		return 0;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		// Broadcasts after disconnect are ignored, and only a SCAN_STATE of "ok" with a non-empty
		// SCAN_BARCODE1 is handled.
		if (context == null)
			return;
		String scanstatus = intent.getStringExtra("SCAN_STATE");
		if ("ok".equals(scanstatus)) {
			String barcodeStr = intent.getStringExtra("SCAN_BARCODE1");
			int barcodeType = intent.getIntExtra("SCAN_BARCODE_TYPE", 0);
			
			if (barcodeStr == null || barcodeStr.length() <= 0)
				return;
			
			if (waitingForScan) {
				// scannedData is written before the flag is set and notify is called, so
				// waitForScan reads the new value after waking.
				scannedData = barcodeStr;
				scanReceived.set(true);
				synchronized (scanLock) {
					scanLock.notify();
				}
			}
			else
				CDadosCarregados.topForm.showTargetDialog(target, barcodeStr,
					tag, CUtil.intToString(mapBarcodeType(barcodeType)), false,
					"", "");
			
		}
	}
	
	/**
	 * Known device codes are translated through the table; any other code m returns -m, for
	 * example 5 gives -5.
	 */
	private int mapBarcodeType(int m) {
		switch (m) {
		case 7:
			return 2;
		case 8:
			return 1;
		case 9:
			return 4;
		case 10:
			return 3;
		case 2:
			return 23;
		case 3:
			return 34;
		case 19:
			return -19;
		case 27:
			return 26;
		case 17:
			return 15;
		case 14:
			return 25;
		case 261:
			return 40;
		case 260:
			return 74;
		case 256:
			return 33;
		case 258:
			return 41;
		case 13:
			return 13;
		default:
			return -m;
		}
	}
	
}
