/*
 * Wraps one reader library connection that serves two roles, RFID tag access and a barcode
 * scanner. The barcodeActive and rfidActive flags make the shared api and transport open on the
 * first connect and close only when neither role remains. connect registers a listener, starts the
 * transport on the UI thread and blocks until the listener's e() callback sets connected. After
 * that, tag operations run synchronously and report failures as negative codes with text in
 * lastError. Listener callbacks run asynchronously and relay trigger keys, scanned barcodes and
 * streamed tags to CDadosCarregados.topForm through ActionDialog events. scanBarcode blocks on
 * scanLock until the scanner listener hands over a barcode.
 */
package com.milerel.kclientlibv50;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

// NurApi based RFID/barcode reader interface!

public class NurApiReader
{
	/**
	 * Picks the role that connect and disconnect act on; both roles share the same api and
	 * transport objects.
	 */
	public enum ReaderType { RFID, BARCODE }
	
	/**
	 * Written only on failure paths, just before a negative code is returned, and never cleared,
	 * so it is meaningful only after a nonzero result.
	 */
	public String lastError = "";
	
	/**
	 * Created inside the UI-thread action in connect and released by disconnect once both roles
	 * are inactive.
	 */
	private com.nordicid.nurapi.s transport = null;
	private com.nordicid.nurapi.x apiListener = null;
	/**
	 * Set by the listener's e() callback and cleared by j(); connect reads it after its timed wait
	 * to decide between success and a timeout error.
	 */
	private boolean connected = false;
	private com.nordicid.nurapi.r api = null;
	/**
	 * The four header labels are stored by startInventory and paired with each streamed tag's
	 * values; an empty second, third or fourth header drops that slot from the event arrays.
	 */
	private String primaryHeader = "";
	private String secondHeader = "";
	private String thirdHeader = "";
	private String fourthHeader = "";
	/**
	 * Chooses the tag text in streamed events: 0 uses d(), 1 uses g(), 2 concatenates d() then
	 * g(); startInventory derives it from decodeMode.
	 */
	private int readMode = 0;
	/**
	 * True only between a successful startInventory and stopInventory; it makes auto-stop events
	 * relaunch the inventory and makes the single-tag operations refuse with -915.
	 */
	private boolean inventoryRunning = false;
	/**
	 * Index in the library's tag storage of the first tag not yet relayed; batches of 3 and then 2
	 * tags are read from indices 0-2 and then 3-4.
	 */
	private int readOffset = 0;
	/**
	 * Stays -1 until the listener's h() callback reports an antenna; readMemory uses it to index
	 * the response-time statistics.
	 */
	private int selectedAntenna = -1;
	/**
	 * Role flags: connect skips opening a new connection when the other role's flag is set, and
	 * disconnect closes the transport only when the other flag is clear.
	 */
	boolean barcodeActive = false;
	boolean rfidActive = false;
	/**
	 * Monitor on which connect waits for the listener's e() callback.
	 */
	private final Object connectLock = new Object();
	/**
	 * Exists only while the barcode role is connected; every scanner method returns -912 when it
	 * is null.
	 */
	com.nordicid.nurapi.l scanner = null;
	com.nordicid.nurapi.d_2 scannerListener = null;
	/**
	 * Placed around each unsolicited barcode when it is passed to the top form's target dialog.
	 */
	public String scanPrefix = "";
	public String scanSuffix = "";
	/**
	 * Gates the hardware trigger: only while it is true do key-down and key-up events start and
	 * end a scan; set by setScannerEnabled and raised temporarily by scanBarcode.
	 */
	private boolean triggerEnabled = false;
	/**
	 * While true, key-down calls scanner.e() instead of starting a scan and the next key-up is
	 * absorbed; every scanner event clears it.
	 */
	private boolean suppressTrigger = false;
	/**
	 * Volatile because it is written by the caller of scanBarcode and read on the listener's
	 * thread.
	 */
	private volatile boolean waitingForScan = false;
	/**
	 * A fresh lock and flag are created by each scanBarcode call; the scanner listener sets the
	 * flag and notifies under the lock.
	 */
	private Object scanLock = null;
	private AtomicBoolean scanDone = null;
	/**
	 * Hand-off slots filled by the scanner listener before it sets scanDone.
	 */
	private String scannedData = "";
	private int scannedType = 0;
	
	private void createScannerListener()
    {
		// Only event kind 0 carries barcode text in evt.b; kinds 32, 8, 13 and any others only
		// clear suppressTrigger.
		scannerListener = new com.nordicid.nurapi.d_2()
		{
    		@Override
    		public void a(final com.nordicid.nurapi.c_2 evt)
    		{
	    		switch (evt.a)
	    		{
		    		case 32:
		    			suppressTrigger = false;
		    			break;
		    		case 8:
		    			suppressTrigger = false;
		    			break;
		    		case 13:
		    			suppressTrigger = false;
		    			break;
		    		case 0: // barcode data
		    			suppressTrigger = false;
	    				// Only one trailing line terminator is removed, and the two-character pair
	    				// is tested first, so "ABC\r\n" becomes "ABC" rather than "ABC\r".
	    				String barcode = evt.b;

			    		// remove CR/LF characters
			    		if (barcode.endsWith("\r\n"))
			    			barcode = CUtil.Left(barcode, barcode.length() - 2);
			    		else if (barcode.endsWith("\r"))
			    			barcode = CUtil.Left(barcode, barcode.length() - 1);
			    		else if (barcode.endsWith("\n"))
			    			barcode = CUtil.Left(barcode, barcode.length() - 1);
			    		
			    		// stop the scanner after the read
		    			try
		    			{
		    				// The scanner is stopped before the barcode is delivered; failures are
		    				// swallowed so that delivery still happens.
		    				scanner.d(100);
		    				if (scanner.g().f())
		    					scanner.n(200);
		    			} catch (Exception ex) { }

		    			// A pending scanBarcode call takes the barcode; without one, the barcode
		    			// goes straight to the top form.
		    			if (waitingForScan)
		    			{
		    				// The data and type are stored before scanDone is set, so the waiter
		    				// never sees the flag without the data; the type is always 0 because
		    				// the event gives no symbology.
		    				scannedData = barcode;
		    				scannedType = 0;
		    				scanDone.set(true);
		    				// Notifying under scanLock pairs with scanBarcode, which checks
		    				// scanDone inside the same lock before waiting, so a barcode arriving
		    				// before the wait is still seen.
		    				synchronized (scanLock)
		    				{
		    					scanLock.notify();
		    				}
		    			}
		    			else
						{
			    			// The dialog receives the prefix, the trimmed barcode and the suffix
			    			// as separate arguments, plus fixed "0", false and empty values.
			    			CMyFormDlg dialog = CDadosCarregados.topForm;
			    			dialog.showTargetDialog(scanPrefix, barcode, scanSuffix, "0", false, "", "");
						}
	    				break;
		    		default:
		    			suppressTrigger = false;
		    			break;
	    		}
    		}
    	};
    }
	
	private void createApiListener()
	{
		// Builds the library listener; only d, e, h, i, j and n act, the other callbacks are
		// empty. It must be registered before the transport starts so that the connect callback is
		// not missed.
		apiListener = new com.nordicid.nurapi.x()
		{
    		@Override
    		public void a(String detail)
    		{
			}
    		
    		@Override
    		public void b(int cmd, String detail)
    		{
			}

    		@Override
    		public void c(final com.nordicid.nurapi.b2 evt)
    		{
			}

    		@Override
    		public void d(final com.nordicid.nurapi.z1 evt)
    		{
    			if (evt.b == 100) // 100 = KEY
    			{
    				switch (evt.c)
    				{
	    			case 0: // KEY UP ==> trigger button up
	    				if (scanner != null && triggerEnabled)
	    				{
	    					// A suppressed key-up is consumed here and clears the flag, so the
	    					// following press behaves normally again.
	    					if (suppressTrigger)
	    						suppressTrigger = false;
	    					else
	    					{
		    					try
		    					{
			    					// Each scanner call has its own try block, so a failure to end
			    					// the scan still lets scanner.l(5000) run.
			    					scanner.i(false); // end barcode scan
		    					} catch (Exception ex) { }
		    					try
		    					{
		    						scanner.l(5000);
		    					}
		    					catch (Exception ex) { }
	    					}
	    				}
	    				// The S_(10) form event fires on every key-up when flagS11 is set, whether
	    				// or not the scanner or trigger is enabled; blocking is false so the
	    				// listener thread does not wait for it.
	    				CMyFormDlg aut = CDadosCarregados.topForm;
	    		    	if (aut.flagS11 == true)
	    		    	{
	    		    		ActionDialog action = new ActionDialog(aut.uiHandler, aut);
	    		    		action.blocking = false;
	    		    		action.runEvent(aut.formId, -2, "S_(10)");
	    		    	}
	    				break;
	    			case 1: // KEY DOWN ==> trigger button down
	    				// Key-down raises the S_(9) form event before the scan starts, independent
	    				// of triggerEnabled.
	    				CMyFormDlg aut2 = CDadosCarregados.topForm;
	    		    	if (aut2.flagS9 == true)
	    		    	{
	    		    		ActionDialog action = new ActionDialog(aut2.uiHandler, aut2);
	    		    		action.blocking = false;
	    		    		action.runEvent(aut2.formId, -2, "S_(9)");
	    		    	}
	    		    	
	    				if (scanner != null && triggerEnabled)
	    				{
	    					try
	    					{
	    						if (suppressTrigger)
	    							scanner.e();
	    						else
	    							scanner.i(true); // start barcode scan
	    					}
	    					catch (Exception ex) { }
	    				}
	    				break;
    				}
    			}
			}
			
    		@Override
    		public void e()
    		{
    			// The flag is set before notifyAll so that connect, when woken, finds it true.
    			connected = true;
    			synchronized (connectLock)
    			{
    				connectLock.notifyAll();
    			}
			}
			
    		@Override
    		public void h(final com.nordicid.nurapi.y1 evt)
    		{
    			selectedAntenna = evt.b;
			}
			
    		@Override
    		public void i(final com.nordicid.nurapi.a2 evt)
    		{
	    		// When evt.b is true and inventoryRunning is still true, the inventory is
	    		// restarted with H0, the same call startInventory uses for an unmasked start. A
	    		// stop requested through stopInventory clears the flag first, so it is not undone
	    		// here.
	    		if (evt.b == true)
	    		{
	    			if (inventoryRunning == true) // Auto stop event?
	        		{
	        			try
	        			{
	        				api.H0(); // Re-launch inventory
	        			}
	        			catch (Exception ex)
	        			{
	        			}
	        		}
	    		}
	    		else
	    		{
	    			// evt.a counts the new tags; they are read from the library storage starting
	    			// at readOffset.
	    			if (evt.a > 0)
	    			{
		    			CMyFormDlg aut = CDadosCarregados.topForm;
	        			// Read once per event; the loop indexes it from readOffset up to
	        			// readOffset + evt.a - 1.
	        			com.nordicid.nurapi.u2 tags = api.X();
	        			String Etiqueta;
	        			for (int i = readOffset; i < readOffset + evt.a; i++)
	        			{
	        				com.nordicid.nurapi.t2 tag = tags.c(i);

	        				if (readMode == 1)
	        					Etiqueta = CUtil.toStringOrDefault(tag.g(), "");
	        				else
	        				{
		        				Etiqueta  = CUtil.toStringOrDefault(tag.d(), "");
			        			if (readMode == 2)
			        				Etiqueta += CUtil.toStringOrDefault(tag.g(), "");
	        				}
	        				
	        				// The three arrays share one length, 1 plus the number of non-empty
	        				// extra headers; with second and fourth set and third empty the length
	        				// is 3: the primary header, then second with h() and fourth with f().
	        				String[] senalTags = new String[1 + (!secondHeader.equals("") ? 1 : 0) + (!thirdHeader.equals("") ? 1 : 0) + (!fourthHeader.equals("") ? 1 : 0)];
	        				String[] valorTags = new String[1 + (!secondHeader.equals("") ? 1 : 0) + (!thirdHeader.equals("") ? 1 : 0) + (!fourthHeader.equals("") ? 1 : 0)];
	        				boolean[] flagCarregado = new boolean[1 + (!secondHeader.equals("") ? 1 : 0) + (!thirdHeader.equals("") ? 1 : 0) + (!fourthHeader.equals("") ? 1 : 0)];
	        				int pos = 0;
	        				senalTags[pos] = primaryHeader;
	        				valorTags[pos] = Etiqueta;
	        				// Only the primary slot, which holds the tag text, is flagged true;
	        				// the numeric extra slots are flagged false.
	        				flagCarregado[pos++] = true;
	        				if (!secondHeader.equals(""))
	        				{
	        					senalTags[pos] = secondHeader;
	        					valorTags[pos] = CUtil.intToString(tag.h());
	        					flagCarregado[pos++] = false;
	        				}
	        				if (!thirdHeader.equals(""))
	        				{
	        					senalTags[pos] = thirdHeader;
	        					valorTags[pos] = CUtil.intToString(tag.i());
	        					flagCarregado[pos++] = false;
	        				}
	        				if (!fourthHeader.equals(""))
	        				{
	        					senalTags[pos] = fourthHeader;
	        					valorTags[pos] = CUtil.intToString(tag.f());

	        					flagCarregado[pos++] = false;
	        				}
	        				// Events are sent only when the top form is in batch mode, yet
	        				// readOffset still advances below, so tags seen outside batch mode are
	        				// never resent.
	        				if (aut.applyBatchMode == true)
	        				{
		        				ActionDialog action = new ActionDialog(aut.uiHandler, aut);
		        				action.blocking = false;
		        				action.runEvent(aut.formId, -2, "S_(12)", senalTags, valorTags, flagCarregado, null);
	        				}
	        			}
	        			// Advancing by evt.a keeps the next event from re-reading tags already
	        			// handled; startInventory resets the offset to 0.
	        			readOffset += evt.a;
	    			}
	    		}
			}
			
    		@Override
    		public void j()
    		{
    			// Only the flag changes; api and transport stay until disconnect releases them.
    			connected = false;
			}
			
    		@Override
    		public void k(final com.nordicid.nurapi.x1 evt)
    		{
			}
			
    		@Override
    		public void l(final com.nordicid.nurapi.d2 evt)
    		{
			}
			
    		@Override
    		public void m(final com.nordicid.nurapi.w1 evt)
    		{
			}
			
    		@Override
    		public void n(final com.nordicid.nurapi.a2 evt)
    		{
	    		// Handles the same stop-or-data event shape as i(), but restarts with E0, and
	    		// delegates data events to i() so that tags go through one path.
	    		if (evt.b == true)
	    		{
	    			if (inventoryRunning == true) // Auto stop event?
	        		{
	        			try
	        			{
	        				api.E0(); // Re-launch inventory
	        			}
	        			catch (Exception ex)
	        			{
	        			}
	        		}
	    		}
	    		else
	    			i(evt);
			}
			
    		@Override
    		public void f(final com.nordicid.nurapi.c2 evt)
    		{
			}
			
    		@Override
    		public void g(String justification)
    		{
			}

		};
	}
	
	public int connect(final CMyFormDlg dialog, ReaderType classe, final int connectionType, final String address, final int port)
	{
		// Disconnecting this role first makes a repeated connect start from a clean state; when
		// the other role is active, this only resets the role's flag and scanner and keeps the
		// shared link.
		disconnect(classe);

		// connect only if the reader is not already open for the other type
		if (!(classe == ReaderType.BARCODE ? rfidActive : barcodeActive))
		{
			try
			{
				connected = false;
				api = new com.nordicid.nurapi.r();
				createApiListener();
				// The listener is attached before the transport starts so that the connect
				// callback can reach connectLock.
				api.x0(apiListener);

				if (connectionType == 3) // serial port?
					throw new Exception("NUR API connection by serial port not supported on Android.");
					
				// Chooses the transport by connectionType: 1 USB, 2 TCP to "address:port", 4 BLE
				// with the address upper-cased, any other value the integrated reader; 3 was
				// already rejected. Exceptions inside are swallowed, so a failed start shows up as
				// the timeout below.
				CUtil.runOnUiThread(true, dialog.uiHandler, new UiAction()
				{
					@Override
					public void run() // runs on the main UI thread
					{
						try
						{
							if (connectionType == 1)
							{
								transport = new com.nordicid.nurapi.d0(dialog, api); // USB
								transport.a("USB");
							}
							else if (connectionType == 2)
							{
								transport = new com.nordicid.nurapi.y(dialog, api); // NUR over TCP-IP
								transport.a(address + ":" + CUtil.intToString(port));
							}
							else if (connectionType == 4)
							{
								com.nordicid.nurapi.o.g(dialog);
								transport = new com.nordicid.nurapi.t(dialog, api); // BLE
								((com.nordicid.nurapi.t) transport).b();
								transport.a(address.toUpperCase());
							}
							else
							{
								transport = new com.nordicid.nurapi.y(dialog, api); // Integrated reader
								transport.a("integrated_reader");
							}
						}
						catch (Exception ex)
						{
						}
					}
				});
				
				try
				{
					synchronized (connectLock)
					{
						// BLE gets 10 seconds and other transports 5; the connected flag checked
						// afterwards decides the outcome whether the wait ended by notify, timeout
						// or spurious wakeup.
						connectLock.wait(connectionType == 4 ? 10000 : 5000);
					}
				}
				catch (Exception ex)
				{
				}
				
				if (!connected)
					throw new Exception("Timeout waiting for connection.");
				
	 			// Get current readers settings
				com.nordicid.nurapi.s2 cfg = api.V(4096);
				// The settings are read for the same mask they are written back with, so only bit
				// 1 of n changes and every other setting under that mask is preserved.
				cfg.n |= 1; // set status events enabled to get key down!
				api.z0(cfg, 4096);
			}
			catch (Exception ex)
			{
				// Any failure while opening tears the role down again and returns -910 with the
				// exception text.
				disconnect(classe);
				lastError = CUtil.getExceptionMessage(ex);
				return -910;
			}
		}

		// The scanner wraps whichever api is current, including one opened earlier by the RFID
		// role.
		if (classe == ReaderType.BARCODE)
		{
			scanner = new com.nordicid.nurapi.l(api);
			if (!scanner.k()) // accessories supported?
			{
				disconnect(classe);
				lastError = "NUR Accessories not supported on this device!";
				return -910;
			}
			try
			{
				if (!scanner.g().e()) // barcode scanner available?
				{
					disconnect(classe);
					lastError = "Barcode scanner not available on this device!";
					return -910;
				}
			}
			catch (Exception ex)
			{
				disconnect(classe);
				lastError = CUtil.getExceptionMessage(ex);
				return -910;
			}
			
			// The listener is attached and barcodeActive is set only after both capability checks
			// pass; every failure before this has already disconnected the role.
			createScannerListener();
			scanner.m(scannerListener);
			barcodeActive = true;
		}
		else
			rfidActive = true;
		
		return 0;
	}

	public int disconnect(ReaderType classe)
	{
		// With both roles open, disconnect(BARCODE) stops and drops the scanner and returns 0
		// while RFID keeps the link; a later disconnect(RFID) then closes the transport.
		if (classe == ReaderType.BARCODE)
		{
			barcodeActive = false;
			// The three scanner calls are guarded separately so that one failure does not stop the
			// others from running.
			try { if (scanner != null) scanner.e(); } catch (Exception ex) { }
			try { if (scanner != null) scanner.i(false); } catch (Exception ex) { }
			try { if (scanner != null) scanner.m(null); } catch (Exception ex) { }
			scannerListener = null;
			scanner = null;
			if (rfidActive)
				return 0;
		}
		else
		{
			rfidActive = false;
			if (barcodeActive)
				return 0;
		}
		
		if (transport != null)
		{
			try
			{
				// If closing fails, -911 is returned and transport, api and apiListener keep their
				// values.
				transport.d();
			}
			catch (Exception ex)
			{
				lastError = CUtil.getExceptionMessage(ex);
				return -911;
			}
			transport = null;
		}
		apiListener = null;
		api = null;
		return 0;
	}

	// Reads parameters of the reader/barcode scanner
	public int readConfig(IntHolder mTransmitPower, IntHolder mRssiFilter, IntHolder mInventoryRounds, IntHolder mGateAfterOutput, IntHolder mIdleTimeOut, IntHolder mContTxOffTime)
	{
		// Only non-null holders are requested: asking for power and idle timeout alone builds mask
		// 0x0010 | 0x0002 = 0x0012, and only f and c are copied back.
		if (api == null)
		{
			lastError = "API not initialized!";
  			return -909;
		}

		if (inventoryRunning)
		{
			lastError = "Inventory is running!\r\nStop inventory first.";
  			return -915;
		}

		try
		{
			// The checks run in a fixed order, missing api -909, running inventory -915, then b0()
			// false -912; library exceptions become -915.
			if (!api.b0())
			{
				lastError = "Not connected to reader!";
	  			return -912;
			}

			int mask = 0;
			if (mTransmitPower != null)
    			mask |= 0x0010;
			if (mRssiFilter != null)
    			mask |= 0x0001;
			if (mInventoryRounds != null)
    			mask |= 0x0004;
			if (mGateAfterOutput != null)
    			mask |= 0x0008;
			if (mIdleTimeOut != null)
    			mask |= 0x0002;
			if (mContTxOffTime != null)
    			mask |= 0x0800;

			com.nordicid.nurapi.s2 settings = api.V(mask);

			if (mTransmitPower != null)
				mTransmitPower.value = settings.f;
			if (mRssiFilter != null)
				mRssiFilter.value = settings.b;
			if (mInventoryRounds != null)
				mInventoryRounds.value = settings.d;
			if (mGateAfterOutput != null)
				mGateAfterOutput.value = settings.e;
			if (mIdleTimeOut != null)
				mIdleTimeOut.value = settings.c;
			if (mContTxOffTime != null)
				mContTxOffTime.value = settings.m;
		}
		catch (Exception ex)
		{
			lastError = CUtil.getExceptionMessage(ex);
  			return -915;
		}
		return 0;
	}

	// Performs an inventory
	public int inventory(StringHolder uiCodes, String listDelim, IntHolder assetCount, int antennaMask, int rounds, int inventoryQ, boolean useMask, int maskBank, String maskData, int maskAddress, int maskSize, int decodeMode, int proximity, int transmitFreq, StringHolder tidList, StringHolder rssiList, StringHolder freqList)
	{
		// A one-shot inventory that returns every tag found in one call. Results are
		// delimiter-joined strings; the optional lists are only appended to, so callers pass them
		// empty.
		if (api == null)
		{
			lastError = "API not initialized!";
  			return -909;
		}

		try
		{
			if (!api.b0())
			{
				lastError = "Not connected to reader!";
	  			return -912;
			}

			if (api.d0() || api.c0()) // inventory running?
			{
				lastError = "Inventory is running!\r\nStop inventory first.";
	  			return -915;
			}

			// F() is called before every run so that the tags counted below come from this
			// inventory.
			api.F();
			
			int rmode = 0;
			
			// decodeMode 0-3 and 10-13 select decode 0-3; below 10 sets mode.b to 1 and rmode 1,
			// from 10 up sets mode.b to 0 and rmode 2; any other value leaves decode at -1. For
			// example, 12 gives decode 2, mode.b 0 and d() text followed by g() text.
			if (decodeMode >= 0)
			{
				int decode = -1;

				switch (decodeMode)
				{
				case 0:
				case 10:
					decode = 0;
					break;
				case 1:
				case 11:
					decode = 1;
					break;
				case 3:
				case 13:
					decode = 3;
					break;
				case 2:
				case 12:
					decode = 2;
					break;
				}

				com.nordicid.nurapi.f2 mode = new com.nordicid.nurapi.f2();
				mode.c = decode;
				// Proximity and frequency are halved with integer division, so 10 becomes 5 and 7
				// becomes 3.
				mode.d = proximity / 2;
				mode.e = transmitFreq / 2;
				mode.b = decodeMode < 10 ? 1 : 0;

				if (decode >= 0)
				{
					api.t0(mode);
					rmode = decodeMode < 10 ? 1 : 2;
					api.u0(true); // enable tid gathering
				}
				else
					api.u0(false); // disable tid gathering
			}
			else
				api.u0(false);

			com.nordicid.nurapi.p2 tags;
			if (!useMask)
				tags = api.Z(inventoryQ, antennaMask, rounds);
			else
			{
		        String mdata = CUtil.normalizeString(maskData, false);
		        // With maskBank -1 the mask defaults to bank 1 at bit address 32, with 8 bits per
		        // character of the normalized data, so 4 characters give a 32-bit mask.
		        if (maskBank == -1)
		        {
		        	maskBank = 1;
		        	maskAddress = 32; // default mask address for the EPC bank
		        	maskSize = 8 * mdata.length(); // # bits
		        }
		        byte[] mdataBytes = CUtil.stringToBytes(mdata);
		        tags = api.a0(inventoryQ, antennaMask, rounds, false, maskBank, maskAddress, maskSize, mdataBytes);
			}

			uiCodes.value = "";
			assetCount.value = tags.a;
			// An empty result returns 0 with an empty uiCodes string, after turning off what was
			// enabled for rmode.
			if (assetCount.value == 0)
			{
				if (rmode != 0)
					api.u0(false); // disable tid gathering
	  			return 0;
			}
			for (int j = 0; j < assetCount.value; j++)
			{
				// The first argument is true when any extra list is requested.
				com.nordicid.nurapi.t2 tag = api.O(tidList != null || rssiList != null || freqList != null, j);
				
				// A delimiter is placed before each entry except the first, so three tags give
				// "a;b;c" with ";" as listDelim, and every requested list stays aligned with
				// uiCodes.
				if (j > 0)
				{
					uiCodes.value += listDelim;
					if (tidList != null)
						tidList.value += listDelim;
					if (rssiList != null)
						rssiList.value += listDelim;
					if (freqList != null)
						freqList.value += listDelim;
				}

				if (rmode == 1) // TID?
					uiCodes.value += CUtil.toStringOrDefault(tag.g(), "");
				else
				{
				    uiCodes.value += CUtil.toStringOrDefault(tag.d(), "");
	    			if (rmode == 2)
	    				uiCodes.value += CUtil.toStringOrDefault(tag.g(), "");
				}
				
				if (tidList != null)
					tidList.value += CUtil.intToString(tag.h());
				if (rssiList != null)
					rssiList.value += CUtil.intToString(tag.i());
				if (freqList != null)
					freqList.value += CUtil.intToString(tag.f());
			}
			if (rmode != 0)
				api.u0(false); // disable tid gathering
		}
		catch (Exception ex)
		{
			lastError = CUtil.getExceptionMessage(ex);
  			return -915;
		}
		return 0;
	}

	// Indicates if reader is connected
	public int isConnected(BoolRef aReaderConnected)
	{
		// Always returns 0; the state is reported only through the holder, which is false when no
		// api exists.
		if (api == null)
			aReaderConnected.value = false;
		else
			aReaderConnected.value = api.b0();
		return 0;
	}

	// Programs the EPC code into the read tag/label
	public int writeEpc(String newEpc, boolean useMask, int maskBank, String maskData, int maskAddress, int maskSize)
	{
		if (api == null)
		{
			lastError = "API not initialized!";
  			return -909;
		}

		if (inventoryRunning)
		{
			lastError = "Inventory is running!\r\nStop inventory first.";
  			return -915;
		}

		try
		{
			if (!api.b0())
			{
				lastError = "Not connected to reader!";
	  			return -912;
			}

			byte[] mask = null;
			int offsiz = 0;
			// The mask data is capped at 61 characters, and maskSize is clamped to 8 bits per
			// remaining character: 70 characters with maskSize 600 become 61 characters and 488
			// bits.
			if (useMask)
			{
		        String mdata = CUtil.normalizeString(maskData, false);
		        if (maskBank == -1)
		        {
		        	maskBank = 1;
		        	maskAddress = 32; // default mask address for the EPC bank
		        	maskSize = 8 * mdata.length(); // # bits
		        }
		        
	            if (mdata.length() > 61)
	            	mdata = CUtil.Left(mdata, 61); // limit mask data to 61 characters
	            if (maskSize > 8 * mdata.length())
	            	maskSize = 8 * mdata.length();
		        
		        offsiz = maskSize;
		        
		        mask = CUtil.stringToBytes(mdata);
			}
			else
				maskAddress = 0;

	        api.e0(CUtil.StringToInt(newEpc), maskBank, maskAddress, offsiz, mask);
		}
		catch (Exception ex)
		{
			lastError = CUtil.getExceptionMessage(ex);
  			return -915;
		}
		return 0;
	}

	// Programs a word in the specified memory bank of the read tag/label
	public int writeMemoryBank(String tid, int bank, int address, boolean useMask, int maskBank, String maskData, int maskAddress, int maskSize)
	{
		if (api == null)
		{
			lastError = "API not initialized!";
  			return -909;
		}

		if (inventoryRunning)
		{
			lastError = "Inventory is running!\r\nStop inventory first.";
  			return -915;
		}

		try
		{
			if (!api.b0())
			{
				lastError = "Not connected to reader!";
	  			return -912;
			}

			int offset = 0; // mask size in bits
			byte[] mask = null;
			// Caller bank codes are translated: -2 to 8, -1 to 16, 1 to 4, 2 stays 2, 3 to 1; any
			// other code returns -6 before the library is called.
			if (bank == -2) // TID?
				bank = 8;
			else if (bank == -1) // EPC?
				bank = 16;
			else if (bank == 1) // USER?
				bank = 4;
			else if (bank == 2)
				bank = 2;
			else if (bank == 3)
				bank = 1;
			else
			{
				lastError = "Invalid memory bank!";
	  			return -6;
			}

			if (useMask)
			{
		        String mdata = CUtil.normalizeString(maskData, false);
		        if (maskBank == -1)
		        {
		        	maskBank = 1;
		        	maskAddress = 32; // default mask address for the EPC bank
		        	maskSize = 8 * mdata.length(); // # bits
		        }
		        
	            if (mdata.length() > 61)
	            	mdata = CUtil.Left(mdata, 61); // limit mask data to 61 characters
	            if (maskSize > 8 * mdata.length())
	            	maskSize = 8 * mdata.length();
		        
		        offset = maskSize;
		        
		        mask = CUtil.stringToBytes(mdata);
			}
			else
				maskAddress = 0;

	        // The word address is passed unchanged here, unlike readMemory and writeTag, which
	        // halve theirs.
	        api.y0(CUtil.StringToInt(tid), maskBank, maskAddress, offset, mask, bank, address);
		}
		catch (Exception ex)
		{
			lastError = CUtil.getExceptionMessage(ex);
  			return -915;
		}
		return 0;
	}

	// Returns a word from the specified memory bank of the read tag/label
	public int readMemory(int bank, int address, int length, StringHolder data, String tid, boolean useMask, int maskBank, String maskData, int maskAddress, int maskSize, boolean usesPass, String accessPass, int password_bank, IntHolder responseTime)
	{
		if (api == null)
		{
			lastError = "API not initialized!";
  			return -909;
		}

		if (inventoryRunning)
		{
			lastError = "Inventory is running!\r\nStop inventory first.";
  			return -915;
		}

		try
		{
			if (!api.b0())
			{
				lastError = "Not connected to reader!";
	  			return -912;
			}

			// The output is cleared before the length check, so a length of zero or less returns 0
			// with empty data.
			data.value = "";
			if (length <= 0)
	  			return 0;

	  		if (usesPass)
	  		{
	  			// set up the access password
	  			com.nordicid.nurapi.q pass = new com.nordicid.nurapi.q(); 
	  			// The password buffer is zeroed and then takes at most 128 bytes of the converted
	  			// accessPass, so shorter input leaves the rest zero.
	  			Arrays.fill(pass.m, (byte)0);
	  			
	  			byte[] buff = CUtil.stringToBytes(accessPass);
	  			java.lang.System.arraycopy(buff, 0, pass.m, 0, Math.min(buff.length, 128));
	  			
	  			pass.a = password_bank;
	  			pass.d = true;
	  			pass.g = true;
	  			pass.h = false;
	  			pass.b = 0;
	  			pass.c = 20;
	  			pass.e = false;
	  			pass.f = false;
	  			pass.i = false;
	  			pass.k = false;
	  			pass.j = false;
	  			pass.l = false;
	  			// s0(true) is paired with s0(false) on both the success path and the exception
	  			// path below.
	  			api.s0(true);
	  			// The tid-based addressing flag is true only when tid is non-empty.
	  			api.J(CUtil.StringToInt(tid), !tid.equals(""), 0, 0, 0, null, pass);
	  		}
	  		
			byte[] mybuf;
			byte[] mask = null;
			if (useMask)
			{
		        String mdata = CUtil.normalizeString(maskData, false);
		        if (maskBank == -1)
		        {
		        	maskBank = 1;
		        	maskAddress = 32; // default mask address for the EPC bank
		        	maskSize = 8 * mdata.length(); // # bits
		        }
		        
	            if (mdata.length() > 61)
	            	mdata = CUtil.Left(mdata, 61); // limit mask data to 61 characters
	            if (maskSize > 8 * mdata.length())
	            	maskSize = 8 * mdata.length();

				mask = CUtil.stringToBytes(mdata);
				
				// One of four read calls is chosen by mask use and by whether tid is empty; the
				// address is halved, so 6 becomes 3 and an odd 5 becomes 2.
				mybuf = tid.equals("") ? api.l0(maskBank, maskAddress, maskSize, mask, bank, address / 2, length) : api.k0(CUtil.StringToInt(tid), maskBank, maskAddress, maskSize, mask, bank, address / 2, length);
			}
			else
			{
				mybuf = tid.equals("") ? api.i0(bank, address / 2, length) : api.j0(CUtil.StringToInt(tid), bank, address / 2, length);
			}
			
			if (responseTime != null)
			{
				responseTime.value = 0;
				// The response time stays 0 unless an antenna has been reported and its index is
				// below stats.a.
				if (selectedAntenna >= 0)
				{
					com.nordicid.nurapi.t1 stats = api.Q();
					if (stats != null)
						if (selectedAntenna < stats.a)
							responseTime.value = stats.f[selectedAntenna];
				}
			}
			
			// Converts exactly length bytes of the returned buffer into the output string.
			data.value = CUtil.bytesToString(mybuf, length);
			if (usesPass)
				api.s0(false); // disable passwords
		}
		catch (Exception ex)
		{
			if (usesPass)
				try { api.s0(false); } catch (Exception ex2) { } // disable passwords
			lastError = CUtil.getExceptionMessage(ex);
  			return -915;
		}
		return 0;
	}

	// Waits for barcode scanning
	int scanBarcode(int timeoutMs, boolean autoStop, StringHolder barcode, IntHolder symbology)
	{
		// Blocks until the scanner listener delivers a barcode or timeoutMs passes; since
		// Object.wait(0) waits without limit, a timeout of 0 waits until a scan arrives.
		if (scanner == null)
		{
			lastError = "Not connected to scanner!";
  			return -912;
		}

		if (autoStop)
		{
			lastError = "Software trigger not available in NordicID SDK!";
  			return -912;
		}
		
		// Start acquisition
		boolean prevTrigger = triggerEnabled;
		// The trigger is enabled for this call only, and the previous setting is restored on both
		// exit paths.
		triggerEnabled = true;
		scanLock = new Object();
		scanDone = new AtomicBoolean(false);
		waitingForScan = true;

		// ... scannerListener sets scanDone when done...
		synchronized (scanLock)
		{
			// scanDone is tested inside the lock before waiting, so a barcode delivered between
			// setup and the wait does not leave the caller blocked.
			try { if (!scanDone.get()) scanLock.wait(timeoutMs); } catch (Exception ex) { }

			if (!scanDone.get())
			{
				// Timed out...
				triggerEnabled = prevTrigger;
				// On timeout the scanner is stopped and the wait state cleared, so a late barcode
				// goes to the top-form dialog instead of this call.
				try { scanner.e(); } catch (Exception ex) { }
				try { scanner.i(false); } catch (Exception ex) { }
				suppressTrigger = false;
				waitingForScan = false;
				lastError = "Timeout waiting for scan!";
	  			return -903;
			}
		}
		
		// The symbology is always 0 because the scanner listener stores no type.
		barcode.value = scannedData;
		symbology.value = scannedType;
		triggerEnabled = prevTrigger;
		waitingForScan = false;
		return 0; // SUCCESS
	}

	// Returns a list of barcode symbologies that are enabled in the scanner
 	int getEnabledSymbologies(IntArrayHolder symbologyList, IntHolder listSize)
	{
		// Once a scanner is connected this always returns -917; the holders are never written.
		if (scanner == null)
		{
			lastError = "Not connected to scanner!";
  			return -912;
		}

		lastError = "NoridcID Barcode Scanner SDK does not support getting enabled symbologies!";
  			return -917;
	}

	// Configures the reader/barcode scanner to accept barcodes!
 	public int setScannerEnabled(boolean isEnabled)
	{
		if (scanner == null)
		{
			lastError = "Not connected to scanner!";
  			return -912;
		}

		try
		{
			// Enabling only sets the flag, so scans are then started by the trigger key; disabling
			// also ends any scan in progress below.
			triggerEnabled = isEnabled;
		}
		catch (Exception ex)
		{
			lastError = "Error enabling scanner!\r\n" + CUtil.getExceptionMessage(ex);
  			return -910;
		}
		if (!isEnabled)
		{
			try
			{
				scanner.i(false);
			}
			catch (Exception ex)
			{
			}
			try
			{
				scanner.e();
			}
			catch (Exception ex)
			{
			}
		}
    	return 0;
	}

	// Sets the list of barcode symbologies that are enabled in the scanner
 	int setEnabledSymbologies(int[] symbologyList, int listSize)
	{
		// Once a scanner is connected this always returns -917 and the list is ignored.
		if (scanner == null)
		{
			lastError = "Not connected to scanner!";
  			return -912;
		}

		lastError = "NoridcID Barcode Scanner SDK does not support setting enabled symbologies!";
  			return -917;
	}

	// Writes parameters of the reader/barcode scanner
	public int writeConfig(IntHolder mTransmitPower, IntHolder mRssiFilter, IntHolder mInventoryRounds, IntHolder mGateAfterOutput, IntHolder mIdleTimeOut, IntHolder mContTxOffTime)
	{
		// Mirrors readConfig: a fresh settings object is filled only for non-null holders, and the
		// mask limits the write to those fields, so passing only power writes mask 0x0010 with f
		// alone.
		if (api == null)
		{
			lastError = "API not initialized!";
  			return -909;
		}

		if (inventoryRunning)
		{
			lastError = "Inventory is running!\r\nStop inventory first.";
  			return -915;
		}

		try
		{
			if (!api.b0())
			{
				lastError = "Not connected to reader!";
	  			return -912;
			}

			com.nordicid.nurapi.s2 settings = new com.nordicid.nurapi.s2();
			int mask = 0;
			if (mTransmitPower != null)
			{
    			mask |= 0x0010;
    			settings.f = mTransmitPower.value;
			}
			if (mRssiFilter != null)
			{
    			mask |= 0x0001;
    			settings.b = mRssiFilter.value;
			}
			if (mInventoryRounds != null)
			{
    			mask |= 0x0004;
    			settings.d = mInventoryRounds.value;
			}
			if (mGateAfterOutput != null)
			{
    			mask |= 0x0008;
    			settings.e = mGateAfterOutput.value;
			}
			if (mIdleTimeOut != null)
			{
    			mask |= 0x0002;
    			settings.c = mIdleTimeOut.value;
			}
			if (mContTxOffTime != null)
			{
    			mask |= 0x0800;
    			settings.m = mContTxOffTime.value;
			}

			api.z0(settings, mask);
		}
		catch (Exception ex)
		{
			lastError = CUtil.getExceptionMessage(ex);
  			return -915;
		}
		return 0;
	}

	// Programs passwords in specified tag(s)
	public int setAccessPasswords(String tid, String readPassword, String writePassword, boolean useMask, int maskBank, String maskData, int maskAddress, int maskSize)
	{
		// An empty password string skips that write. An empty tid selects the mask-only calls q0
		// and w0; otherwise p0 and v0 address the given tid.
		if (api == null)
		{
			lastError = "API not initialized!";
  			return -909;
		}

		if (inventoryRunning)
		{
			lastError = "Inventory is running!\r\nStop inventory first.";
  			return -915;
		}

		try
		{
			if (!api.b0())
			{
				lastError = "Not connected to reader!";
	  			return -912;
			}

			byte[] mask = null;
			if (useMask)
			{
		        String mdata = CUtil.normalizeString(maskData, false);
		        if (maskBank == -1)
		        {
		        	maskBank = 1;
		        	maskAddress = 32; // default mask address for the EPC bank
		        	maskSize = 8 * mdata.length(); // # bits
		        }
		        
	            if (mdata.length() > 61)
	            	mdata = CUtil.Left(mdata, 61); // limit mask data to 61 characters
	            if (maskSize > 8 * mdata.length())
	            	maskSize = 8 * mdata.length();
		        
		        mask = CUtil.stringToBytes(mdata);
			}
			else
			{
				maskAddress = 0;
				maskSize = 0;
			}

			if (!readPassword.equals(""))
			{
				if (tid.equals(""))
					api.q0(maskBank, maskAddress, maskSize, mask, CUtil.StringToInt(readPassword));
				else
					api.p0(CUtil.StringToInt(tid), maskBank, maskAddress, maskSize, mask, CUtil.StringToInt(readPassword));
			}
			
			if (!writePassword.equals(""))
			{
				if (tid.equals(""))
					api.w0(maskBank, maskAddress, maskSize, mask, CUtil.StringToInt(writePassword));
				else
					api.v0(CUtil.StringToInt(tid), maskBank, maskAddress, maskSize, mask, CUtil.StringToInt(writePassword));
			}
		}
		catch (Exception ex)
		{
			lastError = CUtil.getExceptionMessage(ex);
  			return -915;
		}
		return 0;
	}

	// Starts an inventory
 	int startInventory(String headerTag0, int inventoryFlags, int rounds, int inventoryQ, boolean useMask, int maskBank, String maskData, int maskAddress, int maskSize, int decodeMode, int proximity, int transmitFreq, String secondgTag, String thirdTag, String fourthTag)
	{
		// Starts a continuous inventory whose tags arrive through the listener's i() and n()
		// callbacks; the headers given here label every streamed tag.
		if (api == null)
		{
			lastError = "API not initialized!";
  			return -909;
		}

		try
		{
			if (!api.b0())
			{
				lastError = "Not connected to reader!";
	  			return -912;
			}

			// A running inventory is stopped first; its result code is not checked, and startup
			// continues.
			if (api.d0() || api.c0()) // inventory running?
				stopInventory();
			primaryHeader = headerTag0;
			secondHeader = secondgTag;
			thirdHeader = thirdTag;
			fourthHeader = fourthTag;

			api.F();
			
   			// Resetting readOffset together with F() makes the listener read the new run's tags
   			// from index 0.
   			readOffset = 0;
			readMode = 0;
			if (decodeMode >= 0)
			{
				int decode = -1;

				switch (decodeMode)
				{
				case 0:
				case 10:
					decode = 0;
					break;
				case 1:
				case 11:
					decode = 1;
					break;
				case 2:
				case 12:
					decode = 2;
					break;
				case 3:
				case 13:
					decode = 3;
					break;
				}
				
				com.nordicid.nurapi.f2 mode = new com.nordicid.nurapi.f2();
				mode.c = decode;
				mode.d = proximity / 2;
				mode.e = transmitFreq / 2;
				mode.b = decodeMode < 10 ? 1 : 0;

				if (decode >= 0)
				{
					api.t0(mode);
	    			readMode = decodeMode < 10 ? 1 : 2;
					api.u0(true); // enable tid gathering
				}
				else
					api.u0(false); // disable tid gathering
			}
			else
				api.u0(false); // disable tid gathering

			// The masked start passes the flags, rounds and Q inside a filter object to F0. This
			// path applies the maskBank -1 defaults but not the 61-character cap or the maskSize
			// clamp used by the single-tag operations.
			if (useMask)
			{
	            com.nordicid.nurapi.g2 filter = new com.nordicid.nurapi.g2(inventoryFlags, rounds, inventoryQ);
				String mdata = CUtil.normalizeString(maskData, false);
	            com.nordicid.nurapi.h2 src = new com.nordicid.nurapi.h2();
			    if (maskBank == -1) // EPC?
			    {
		        	maskBank = 1;
		        	maskAddress = 32; // default mask address for the EPC bank
		        	maskSize = 8 * mdata.length(); // # bits
			    }
			    
			    byte[] buffer = CUtil.stringToBytes(mdata);

	            src.d = maskBank;
	            src.e = maskAddress;
	            src.f = maskSize;
	            src.g = buffer;
	            api.F0(filter, src);

	            inventoryRunning = true;
			}
			else
			{
				// The unmasked start sets Q, flags and rounds one by one and then calls H0, the
				// call the listener repeats on auto-stop events.
				api.B0(inventoryQ);
				api.A0(inventoryFlags);
				api.C0(rounds);
				api.H0();
	        	
	            // The flag is set only after the start calls return, so an exception leaves it
	            // false and auto-stop events are not relaunched.
	            inventoryRunning = true;
			}
		}
		catch (Exception ex)
		{
			lastError = CUtil.getExceptionMessage(ex);
  			return -915;
		}
		return 0;
	}

	// Stops inventory
	public int stopInventory()
	{
		if (api == null)
		{
			lastError = "API not initialized!";
  			return -909;
		}

		try
		{
			if (!api.b0())
			{
				lastError = "Not connected to reader!";
	  			return -912;
			}

			// The flag is cleared before the stop calls, so a stop event arriving meanwhile is not
			// relaunched by the listener.
			inventoryRunning = false;
			
			// c0() is tested first and selects J0; K0 is used only when c0() is false and d0() is
			// true.
			if (api.c0())
				api.J0();
			else if (api.d0())
				api.K0();
			
			if (readMode != 0)
			{
				readMode = 0;
				api.u0(false); // disable tid gathering
			}
		}
		catch (Exception ex)
		{
			lastError = CUtil.getExceptionMessage(ex);
  			return -915;
		}
		return 0;
	}

	// Programs a word in the specified memory bank of the read tag/label
 	public int writeTag(int bank, int address, String hexBuffer, String tid, boolean useMask, int maskBank, String maskData, int maskAddress, int maskSize)
	{
		if (api == null)
		{
			lastError = "API not initialized!";
  			return -909;
		}

		if (inventoryRunning)
		{
			lastError = "Inventory is running!\r\nStop inventory first.";
  			return -915;
		}

		try
		{
			if (!api.b0())
			{
				lastError = "Not connected to reader!";
	  			return -912;
			}

	    	// Bank -1 becomes bank 1 with address 4, because the calls below halve the address
	    	// before use.
	    	if (bank == -1)
	    	{
	    		// Special: PC-field (bank 1, word address 2)
	    		bank = 1;
	    		address = 4;
	    	}
	    	
			byte[] buffer = CUtil.stringToBytes(hexBuffer);
			
			if (useMask)
			{
				byte[] mask;
				// The mask address is copied to offset, and the EPC default replaces it with 32,
				// leaving maskAddress itself untouched.
				int offset = maskAddress;
		        String mdata = CUtil.normalizeString(maskData, false);
		        if (maskBank == -1)
		        {
		        	maskBank = 1;
		        	offset = 32; // default mask address for the EPC bank
		        	maskSize = 8 * mdata.length(); // # bits
		        }
		        
	            if (mdata.length() > 61)
	            	mdata = CUtil.Left(mdata, 61); // limit mask data to 61 characters
	            if (maskSize > 8 * mdata.length())
	            	maskSize = 8 * mdata.length();

	            mask = CUtil.stringToBytes(mdata);
				
			    // An empty tid selects the mask-only write R0; otherwise P0 targets the converted
			    // tid. Both pass the full converted buffer length as the count.
			    if (tid.equals(""))
					api.R0(maskBank, offset, maskSize, mask, bank, address / 2, buffer.length, buffer);
			    else
					api.P0(CUtil.StringToInt(tid), maskBank, offset, maskSize, mask, bank, address / 2, buffer.length, buffer);
			}
			else
			{
			    if (tid.equals(""))
			    	api.Q0(bank, address / 2, buffer.length, buffer);
			    else
			    	api.O0(CUtil.StringToInt(tid), bank, address / 2, buffer.length, buffer);
			}
		}
		catch (Exception ex)
		{
			lastError = CUtil.getExceptionMessage(ex);
  			return -915;
		}
		return 0;
	}

}
