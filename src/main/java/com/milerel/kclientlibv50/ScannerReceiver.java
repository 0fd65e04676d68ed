package com.milerel.kclientlibv50;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import device.common.DecodeResult;
import device.sdk.ScanManager;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives scanner broadcasts and either wakes a pending readScan call or sends the decoded data
 * to the top form's target.
 */
public class ScannerReceiver extends BroadcastReceiver
{
	// Variables
	//----------------------------------------------------------------
	private ScanManager scanManager;
	private DecodeResult decodeResult;
	private Context context;
	/**
	 * The saved result type, trigger mode and trigger enable are put back on the scanner in
	 * release().
	 */
	private int resultType;				// Backups result type
	private int triggerMode;			// Backups trigger mode
	private int triggerEnable;			// Backups trigger state
	public String targetName;			// Name of the target to receive barcode data
	public String targetValue;
	public String errorMessage;
	private String dataFormat;			// Current data format (to allow UTF-8/ANSI conversions)
	private volatile boolean waitingForScan;		// Flag indicating if we're waiting for a scan with readScan (1-time scans)
	private Object scanLock;
	private AtomicBoolean scanned;

	// Constructor
	//----------------------------------------------------------------
	public ScannerReceiver()
	{
		// Variables
		this.context = null;
		this.resultType = 2;
		this.triggerMode = 0;
		this.triggerEnable = 1;

		this.targetName = "";
		this.targetValue = "";
		this.errorMessage = "";
		this.dataFormat = ScannerConstants.FORMAT_DEFAULT;

		this.waitingForScan = false;
		this.scanLock = null;
		this.scanned = null;
	}

	// Reads list of enabled symbologies
	//----------------------------------------------------------------
	int getEnabledSymbols(IntArrayHolder symbolList, IntHolder outCount)
	{
		// Not connected?
		if(this.scanManager == null)
		{
			this.errorMessage = "Not connected to scanner!";
			return -912;
		}

		// Reads symbology list...
		int nCount = 0;
		// There are at most 70 scanner indices, so an array of 128 cannot overflow. Only the first
		// outCount entries are valid.
		int[] symArray = new int[128];

		// Indices whose mapped value is zero or negative are skipped, so they are never reported
		// or changed.
		for(int i=0; i<70; i++)
		{
			// Unsupported by K-Client?
			int aSym = mapSymbolType(i);
			if(aSym <= 0) continue;

			// Enabled?
			if(this.scanManager.aDecodeSymGetEnable(i) != 0)
			{
				// Adds to list
				symArray[nCount++] = aSym;
			}
		}

		// Finished...
		symbolList.values = symArray;
		outCount.value = nCount;
		return 0;
	}

	// ================================================================
	// CONFIGURATION
	// ================================================================

	// Reads parameter from module...
	//----------------------------------------------------------------
	public int getParameter(String parameterName, StringHolder result, String loadedVariables)
	{
		// Not connected?
		if(this.scanManager == null)
		{
			this.errorMessage = "Not connected to scanner!";
			return -912;
		}

		// Reads parameter...
		if(parameterName.equalsIgnoreCase(ScannerConstants.PARAM_DATA_FORMAT))
		{
			result.value = this.dataFormat;
			return 0;
		}
		else
		{
			// Returns error code
			this.errorMessage = "Invalid or unsupported parameter!";
			return -6;
		}
	}

	// Initializes receiver...
	//----------------------------------------------------------------
	public int init(Context context)
	{
		// Releases previous instance
		this.release();

		try
		{
			// Creates objects
			this.context = context;
			// Both objects are set to null again if module detection fails, so scanManager == null
			// still means "not connected".
			this.scanManager = new ScanManager();
			this.decodeResult = new DecodeResult();

			// Prepares to read barcodes
			this.scanManager.aDecodeAPIInit();
			int hardwareType = this.scanManager.aDecodeGetModuleType();
			if(hardwareType == 0) // HARDWARE_TYPE_NONE
			{
				this.decodeResult = null;
				this.scanManager.aDecodeAPIDeinit();
				this.scanManager = null;

				throw new Exception("No scanner module found!");
			}
			else if(hardwareType == -1) // HARDWARE_TYPE_UNKNOWN
			{
				this.decodeResult = null;
				this.scanManager.aDecodeAPIDeinit();
				this.scanManager = null;

				throw new Exception("Unknown scanner module!");
			}

			// Backups current SDK settings
			this.resultType = this.scanManager.aDecodeGetResultType();
			// The scanner's own settings are saved and then overridden while this receiver is in
			// use.
			this.scanManager.aDecodeSetResultType(0);

			this.triggerMode = this.scanManager.aDecodeGetTriggerMode();
			this.scanManager.aDecodeSetTriggerMode(0);

			this.triggerEnable = this.scanManager.aDecodeGetTriggerEnable();
			this.scanManager.aDecodeSetTriggerEnable(0);

			// Registers receiver...
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("device.common.USERMSG");
			// Registration happens last, after setup has succeeded, so release() only unregisters
			// once the scanner is fully initialised.
			context.registerReceiver(this, intentFilter);
		}
		catch(Exception ex)
		{
			// Sets the error message
			this.errorMessage = "Error initializing scanner manager!\r\n" + CUtil.getExceptionMessage(ex);
			return -908;
		}

		// Finished...
		this.dataFormat = ScannerConstants.FORMAT_DEFAULT;
		this.waitingForScan = false;
		return 0;
	}

	// One-time scan (-903 on timeout)
	//----------------------------------------------------------------
	int readScan(int timeout, boolean triggerMode, StringHolder result, IntHolder outSymbolType)
	{
		// Not connected?
		if(this.scanManager == null)
		{
			this.errorMessage = "Not connected to scanner!";
			return -912;
		}
		
		// Enables the trigger if it's disabled and not in one-time trigger mode
		int tempTriggerEnable = this.scanManager.aDecodeGetTriggerEnable();
		// If the trigger is disabled and no one-time trigger is requested, it is enabled only for
		// this call and disabled again on every return path below.
		if(tempTriggerEnable == 0 && triggerMode == false)
		{
			this.scanManager.aDecodeSetTriggerEnable(1);
		}

		// Enables 1-time trigger
		if(triggerMode)
		{
			this.scanManager.aDecodeSetTriggerOn(1);
		}

		// Creates scan lock (prevents out of order execution)
		// A new lock and flag are made for each call, and onReceive notifies this lock. The
		// scanned flag catches a notify that arrives before wait() and handles spurious wakeups.
		this.scanLock = new Object();
		this.scanned = new AtomicBoolean(false);
		this.waitingForScan = true;

		// Actual wait code...
		synchronized(this.scanLock)
		{
			try
			{
				// A timeout of 0 makes wait() block until notified.
				long deadline = System.currentTimeMillis() + timeout;
				while(this.scanned.get() == false)
				{
					long remaining = timeout == 0 ? 0 : deadline - System.currentTimeMillis();
					if(timeout != 0 && remaining <= 0) break;
					this.scanLock.wait(remaining);
				}
			}
			catch(Exception ex) { /* timeout or lock... ignore! */ }

			// Scan timeout...
			if(this.scanned.get() == false)
			{
				// Restores trigger if necessary
				if(tempTriggerEnable == 0 && triggerMode == false)
				{
					this.scanManager.aDecodeSetTriggerEnable(0);
				}

				// Turns off trigger
				if(triggerMode)
				{
					this.scanManager.aDecodeSetTriggerOn(0);
				}

				// Restores waiting flag
				this.waitingForScan = false;

				// Sets error message and returns error...
				this.errorMessage = "Timeout waiting for scan!";
				// All trigger state changed above is put back before the timeout error is
				// returned.
				return -903;
			}
		}

		// Converts data to string form
		result.value = this.dataFormat.equalsIgnoreCase(ScannerConstants.FORMAT_UTF8) ? CUtil.bytesToUtf8(this.decodeResult.decodeValue) :
		           this.dataFormat.equalsIgnoreCase(ScannerConstants.FORMAT_ANSI) ? CUtil.bytesToAnsi(this.decodeResult.decodeValue) :
		           this.dataFormat.equalsIgnoreCase(ScannerConstants.FORMAT_HEX) ? CUtil.bytesToHex(this.decodeResult.decodeValue) :
		           this.decodeResult.toString();

		// onReceive has already filled decodeResult before setting scanned, so the data read here
		// belongs to this scan.
		outSymbolType.value = this.mapSymbolType(this.decodeResult.symType);

		// Restores trigger if necessary
		if(tempTriggerEnable == 0 && triggerMode == false)
		{
			this.scanManager.aDecodeSetTriggerEnable(0);
		}

		// Turns off trigger
		if(triggerMode)
		{
			this.scanManager.aDecodeSetTriggerOn(0);
		}

		// Restores waiting flag
		this.waitingForScan = false;
		return 0;
	}

	// Enables or disables trigger button
	//----------------------------------------------------------------
	public int setTriggerEnabled(boolean isEnabled)
	{
		// Not connected?
		if(this.scanManager == null)
		{
			this.errorMessage = "Not connected to scanner!";
			return -912;
		}

		// Enables or disables button
		this.scanManager.aDecodeSetTriggerEnable(isEnabled ? 1 : 0);
		return 0;
	}

	// Sets list of enabled symbologies
	//----------------------------------------------------------------
	int setEnabledSymbols(int[] symbolList, int listCount)
	{
		// Not connected?
		if(this.scanManager == null)
		{
			this.errorMessage = "Not connected to scanner!";
			return -912;
		}

		// Sorts list for quick search
		Arrays.sort(symbolList);

		// Disables symbologies not in the list
		for(int i=0; i<70; i++)
		{
			// Unsupported by K-Client?
			int aSym = this.mapSymbolType(i);
			if(aSym <= 0) continue;

			// Not in enabled array?
			if(Arrays.binarySearch(symbolList, aSym) < 0) this.scanManager.aDecodeSymSetEnable(i, 0);
		}

		// Enables symbologies in the list
		for(int i=0; i<70; i++)
		{
			// Unsupported by K-Client?
			int aSym = this.mapSymbolType(i);
			if(aSym <= 0) continue;

			// Present in enabled array?
			if(Arrays.binarySearch(symbolList, aSym) >= 0) this.scanManager.aDecodeSymSetEnable(i, 1);
		}

		// Finished...
		return 0;
	}

	// Sets parameter on module...
	//----------------------------------------------------------------
	public int setParameter(String parameterName, String parameterValue, String loadedVariables)
	{
		// Not connected?
		if(this.scanManager == null)
		{
			this.errorMessage = "Not connected to scanner!";
			return -912;
		}

		// Sets the parameter...
		if(parameterName.equalsIgnoreCase(ScannerConstants.PARAM_DATA_FORMAT))
		{
			this.dataFormat = parameterValue;
			return 0;
		}
		else
		{
			// Returns error code
			this.errorMessage = "Invalid or unsupported parameter!";
			return -6;
		}
	}

	// Finalizes receiver...
	//----------------------------------------------------------------
	public int release()
	{
		// Disconnecting?
		if(this.scanManager != null)
		{
			try
			{
				// Disables scan listener...
				this.context.unregisterReceiver(this);

				// Restores previous SDK settings
				this.scanManager.aDecodeSetTriggerEnable(this.triggerEnable);
				this.scanManager.aDecodeSetTriggerMode(this.triggerMode);
				this.scanManager.aDecodeSetResultType(this.resultType);

				// Releases SDK objects
				this.decodeResult = null;
				this.scanManager.aDecodeAPIDeinit();
				this.scanManager = null;
			}
			catch(Exception ex)
			{
				// Sets the error message
				this.errorMessage = "Error releasing scanner manager API!\r\n" + CUtil.getExceptionMessage(ex);
				return -911;
			}
		}

		// Finished...
		return 0;
	}

	// OnBarcode received
	//----------------------------------------------------------------
	public void onReceive(Context aContext, Intent intent)
	{
		// No longer connected?
		if(this.scanManager == null) return;

		// Gets the scan result
		this.scanManager.aDecodeGetResult(this.decodeResult.recycle());
		// A result with symbol type 0 has no decoded data, so it is ignored.
		if(this.decodeResult.symType == 0) return;

		// Will wake up readScan?
		if(this.waitingForScan == true)
		{
			// Wakes up the thread!
			this.scanned.set(true);
			synchronized(this.scanLock) { this.scanLock.notify(); }
		}
		else
		{
			// Gets result formatted
			String resultString =
				this.dataFormat.equalsIgnoreCase(ScannerConstants.FORMAT_UTF8) ? CUtil.bytesToUtf8(this.decodeResult.decodeValue) :
				this.dataFormat.equalsIgnoreCase(ScannerConstants.FORMAT_ANSI) ? CUtil.bytesToAnsi(this.decodeResult.decodeValue) :
				this.dataFormat.equalsIgnoreCase(ScannerConstants.FORMAT_HEX) ? CUtil.bytesToHex(this.decodeResult.decodeValue) :
				this.decodeResult.toString();

			// Routes the data to the foreground form...
			CDadosCarregados.topForm.showTargetDialog(
				this.targetName, resultString, this.targetValue, CUtil.intToString(this.mapSymbolType(this.decodeResult.symType)), false, "", ""
			);
		}
	}

	// Internal - maps symbol type from ScanManager symbol type constant to K-Client constant
	//----------------------------------------------------------------
	int mapSymbolType(int scanManagerSymbolType)
	{
		// Unmapped scanner types come back as zero or negative numbers, and callers take a value
		// of 0 or less to mean unsupported. Any index above 70 returns its negated value.
		return
			scanManagerSymbolType == 0 ? 0 :
			scanManagerSymbolType == 1 ? -1 :
			scanManagerSymbolType == 2 ? -2 :
			scanManagerSymbolType == 3 ? 74 :
			scanManagerSymbolType == 4 ? 65 :
			scanManagerSymbolType == 5 ? 60 :
			scanManagerSymbolType == 6 ? 63 :
			scanManagerSymbolType == 7 ? 64 :
			scanManagerSymbolType == 8 ? 68 :
			scanManagerSymbolType == 9 ? -9 :
			scanManagerSymbolType == 10 ? 19 :
			scanManagerSymbolType == 11 ? 30 :
			scanManagerSymbolType == 12 ? 26 :
			scanManagerSymbolType == 13 ? 23 :
			scanManagerSymbolType == 14 ? 24 :
			scanManagerSymbolType == 15 ? 103 :
			scanManagerSymbolType == 16 ? 13 :
			scanManagerSymbolType == 17 ? 28 :
			scanManagerSymbolType == 18 ? 25 :
			scanManagerSymbolType == 19 ? -19 :
			scanManagerSymbolType == 20 ? 102 :
			scanManagerSymbolType == 21 ? 40 :
			scanManagerSymbolType == 22 ? 16 :
			scanManagerSymbolType == 23 ? 67 :
			scanManagerSymbolType == 24 ? 34 :
			scanManagerSymbolType == 25 ? 1 :
			scanManagerSymbolType == 26 ? 2 :
			scanManagerSymbolType == 27 ? 37 :
			scanManagerSymbolType == 28 ? 39 :
			scanManagerSymbolType == 29 ? 38 :
			scanManagerSymbolType == 30 ? -30 :
			scanManagerSymbolType == 31 ? 101 :
			scanManagerSymbolType == 32 ? -32 :
			scanManagerSymbolType == 33 ? 15 :
			scanManagerSymbolType == 34 ? 35 :
			scanManagerSymbolType == 35 ? 66 :
			scanManagerSymbolType == 36 ? 69 :
			scanManagerSymbolType == 37 ? 17 :
			scanManagerSymbolType == 38 ? 42 :
			scanManagerSymbolType == 39 ? -39 :
			scanManagerSymbolType == 40 ? 36 :
			scanManagerSymbolType == 41 ? 107 :
			scanManagerSymbolType == 42 ? 21 :
			scanManagerSymbolType == 43 ? -43 :
			scanManagerSymbolType == 44 ? -44 :
			scanManagerSymbolType == 45 ? 33 :
			scanManagerSymbolType == 46 ? 22 :
			scanManagerSymbolType == 47 ? -47 :
			scanManagerSymbolType == 48 ? -48 :
			scanManagerSymbolType == 49 ? 41 :
			scanManagerSymbolType == 50 ? -50 :
			scanManagerSymbolType == 51 ? -51 :
			scanManagerSymbolType == 52 ? 27 :
			scanManagerSymbolType == 53 ? 70 :
			scanManagerSymbolType == 54 ? 71 :
			scanManagerSymbolType == 55 ? 106 :
			scanManagerSymbolType == 56 ? 3 :
			scanManagerSymbolType == 57 ? 4 :
			scanManagerSymbolType == 58 ? 108 :
			scanManagerSymbolType == 59 ? 62 :
			scanManagerSymbolType == 60 ? 61 :
			scanManagerSymbolType == 61 ? -61 :
			scanManagerSymbolType == 62 ? 37 :
			scanManagerSymbolType == 63 ? -63 :
			scanManagerSymbolType == 64 ? -64 :
			scanManagerSymbolType == 65 ? -65 :
			scanManagerSymbolType == 66 ? 76 :
			scanManagerSymbolType == 67 ? 79 :
			scanManagerSymbolType == 68 ? 75 :
			scanManagerSymbolType == 69 ? 111 :
			scanManagerSymbolType == 70 ? -70 :
			-scanManagerSymbolType; // This will help identify unknown symbol types...
	}
}
