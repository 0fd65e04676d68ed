/*
 * Wraps a shared barcode decoder so that form dialogs can show a live camera preview inside a
 * control, run scans and read or change scanner settings, with every failure reported as a
 * negative code plus a text in errorMessage. o activates the license, creates the decoder and
 * applies settings. t attaches the preview to a dialog's control and starts the camera, and u or q
 * start decoding. The decoder calls back into onDecoded or onMultiDecoded, which either hand the
 * result to a caller blocked in q or pass it to the script through showTargetDialog. The dialogs
 * and entries lists form a stack whose last element is the dialog that owns the preview; i, j, n,
 * h and v keep it in step as dialogs hide, show, move or close, and z releases everything.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registered as the decoder's callback in o, so the decode events below arrive on this object.
 */
public class CortexScanner implements com.quasavex.decoder.DecodeCallback{


	/**
	 * Decoder handle: null until o succeeds, and set back to null by a failed activation, by any
	 * exception in o, and by z. Most public entry points test it first and return -912 with
	 * "Cortex library not initialized!".
	 */
	com.quasavex.decoder.SharedDecoder cortex;

	
	Context context = null;
	/**
	 * Last error text, overwritten by each failing call and also by the license status listener
	 * during o; callers read it after a negative return.
	 */
	public String errorMessage = "";
	
	//data used while handling scan dialogs
	ArrayList<CMyFormDlg> dialogs = new ArrayList<CMyFormDlg>();
	/**
	 * dialogs and entries are parallel lists: index i of entries describes the preview host of
	 * dialog i. t appends to both, v removes the same index from both and z clears both, so their
	 * sizes stay equal. DialogEntry holds the control hosting the preview, whether the
	 * aspect-ratio fitting of k applies, and whether an asynchronous scan should run while that
	 * dialog is on top.
	 */
	class DialogEntry {
		FormControl container = null;
		boolean visible = true;
		boolean scanActive = false;
	}
	/**
	 * The last entry belongs to the topmost dialog; scan code reads and writes only that one.
	 */
	ArrayList<DialogEntry> entries = new ArrayList<DialogEntry>();
	/**
	 * Script function name and parameter stored by u and passed to showTargetDialog when a result
	 * arrives outside q.
	 */
	String callbackTag = "";
	String callbackParam = "";
	/**
	 * Kept so that s can run o again with the same license when switching between camera and
	 * no-camera operation.
	 */
	String licenseKey;
	String licenseCode;


	/**
	 * Wrapper view holding the decoder's camera preview; it is moved between host controls instead
	 * of the preview view itself. Null after an o call with noCamera.
	 */
	LinearLayout previewLayout = null;
	/**
	 * Set once t or j has started the camera preview, cleared by i and v; u and q refuse to scan
	 * while it is false.
	 */
	boolean previewActive = false;


	//set to true while waiting for scan to finish
	private volatile boolean waitingForScan = false;
	/**
	 * Handoff between q and the decode callbacks: q creates a fresh lock and flag on each call,
	 * the callback stores the result strings, sets the flag, then notifies under the lock.
	 */
	private Object scanLock = null;
	private AtomicBoolean scanResultReady = null;
	private String scanResult = "";
	private String scanResultTypes = "0";

	//setting values, updated by setSetting and read by getSetting
	//some settings require resetting cortex interface when changed
	private boolean aimerEnabled = false;
	private boolean illuminationEnabled = false;
	private boolean flashEnabled = false;
	private boolean continuousMode = true;
	/**
	 * Setting 6 stores null here when value 3 selects running without a camera; s uses the null or
	 * non-null change to decide whether to rebuild the decoder.
	 */
	private com.quasavex.camera.CameraFacing cameraFacing = com.quasavex.camera.CameraFacing.BackFacing;
	int maxSymbols = 1;
	boolean multipleResultsEnabled = true;
	/**
	 * Joins several results and their type codes in onMultiDecoded; s resets it to "\r" when given
	 * an empty string.
	 */
	String separator = "\r";
	/**
	 * Only stored and reported by m code 7; the decoder receives the zoom value through setZoom in
	 * s.
	 */
	float zoomFactor = 1;




	/**
	 * Gate run after each decoded result: outside demo mode it always allows the result; in demo
	 * mode it counts results and blocks delivery once the count passes 25.
	 */
	private boolean checkDemoLimit()
	{
		if(demoMode == false)
			return true;
		
		scanCount++;

		// The count is incremented before the test, so results 1 to 25 pass and result 26 and
		// every later one shows the message and is dropped; scanCount is static, so the count
		// spans all instances and is never reset here.
		if(scanCount > 25)
		{

			UiAction okAction = new UiAction() {
				@Override
				public void run() { 
					try 
					{
						CUtil.ShowMessage("Cortex scan is in demo mode", "Maximum number of scans for this trial session have been reached.\r\nTo activate Cortex Scan please contact Code.\r\n\r\nlicensing@vendor.example\r\nhttps://quasavex.com", CDadosCarregados.topForm, CDadosCarregados.topForm.uiHandler);
					}
					catch(Exception ex)
					{ 
					}
				}
			};

			// The message box is shown through the top form's UI handler, since the callback that
			// reaches this point may not be on that thread.
			CUtil.runOnUiThread(true, CDadosCarregados.topForm.uiHandler, okAction);
			return false;
		}
			

		return true;
	}
	
	/**
	 * Static, so demo mode set by any o call stays on for the whole process; nothing in this class
	 * sets it back to false.
	 */
	static boolean demoMode = false;
	static int scanCount = 0;



	//called when one bar code was scanned
	@Override
	public void onDecoded(final String text, final com.quasavex.symbology.BarcodeType typeCode)
	{

		// Decoding is stopped on every result so each startDecoding yields one result; the top
		// entry is marked inactive so j does not restart decoding when the dialog reappears.
		try
		{

			//stop scanning after this one result is returned
			cortex.stopDecoding();

			//stop any active scan in script
			if (entries.size() > 0)
				entries.get(entries.size() - 1).scanActive = false;

		}
		catch (Exception ex)
		{
		}

		// A result blocked by the demo limit is dropped after decoding was already stopped, so no
		// callback or waiting caller receives it and q runs on to its timeout.
		if(checkDemoLimit() == false)
			return;


		// While q() is blocked, the result goes to the waiting caller and no script callback runs;
		// otherwise it is passed to the script through showTargetDialog.
		if (waitingForScan)
		{
			// Both result strings are written before the flag is set, and the flag before notify,
			// so q sees complete data whether it checks the flag before waiting or wakes from the
			// notify.
			scanResult = text;
			scanResultTypes = CUtil.intToString(symbologyCode(typeCode));
			scanResultReady.set(true);
			synchronized(scanLock)
			{
			 	scanLock.notify();
			}
		}
		else
		{
			// The false argument marks a single result; the type code is the numeric symbology
			// code from symbologyCode, as text.
			CDadosCarregados.topForm.showTargetDialog(callbackTag, text, callbackParam, CUtil.intToString(symbologyCode(typeCode)), false, "", "");
		}

	}

	//called when multiple bar codes were scanned
	@Override
	public void onMultiDecoded(String[] text, com.quasavex.symbology.BarcodeType[] types){

		// An empty array is ignored and a single result is routed to onDecoded, so the join below
		// only runs for two or more results.
		if(text.length == 0)
		{
			return;
		}
		else if(text.length == 1)
		{
			// A missing type for the single text falls back to SymbologyType_Undefined, which
			// symbologyCode maps through its default branch.
			onDecoded(text[0], (types.length > 0) ? types[0] : com.quasavex.symbology.BarcodeType.SymbologyType_Undefined);
			return;
		}

		try
		{

			//stop scanning after this one result is returned
			cortex.stopDecoding();

			//stop any active scan in script
			if (entries.size() > 0)
				entries.get(entries.size() - 1).scanActive = false;

		}
		catch (Exception ex)
		{
		}

		if(checkDemoLimit() == false)
			return;
		

		// Text and types are joined with the same separator, index by index; for texts "A","B"
		// with types EAN13 and QR and separator "\r", joinedText is "A\rB" and joinedTypes is
		// "1\r41". A missing type leaves an empty slot between separators.
		String joinedText = text[0];
		String joinedTypes = (types.length > 0) ? CUtil.intToString(symbologyCode(types[0])) : "";
		for (int i = 1; i < text.length; i++)
		{
			joinedText += separator;
			joinedText += text[i];
			joinedTypes += separator;
			joinedTypes += (types.length > i) ? CUtil.intToString(symbologyCode(types[i])) : "";
		}




		// Same handoff as in onDecoded, but carrying the joined strings.
		if (waitingForScan)
		{
			scanResult = joinedText;
			scanResultTypes = joinedTypes;
			scanResultReady.set(true);
			synchronized(scanLock)
			{
				scanLock.notify();
			}
		}
		else
		{
			// The true argument tells the script that the text holds several joined results.
			CDadosCarregados.topForm.showTargetDialog(callbackTag, joinedText, callbackParam, joinedTypes, true, "", "");
		}

	}





	//we do not use any of these callbacks, so leave them empty
	@Override
	public void onMultiCodeProgress(int value) {
	}

	@Override
	public void onCodewords(int[] values) {
	}

	@Override
	public void onDecodeStopped(boolean value) {
	}


	@Override
	public void onEccInfo(com.quasavex.util.EccInfo info) { }



	

	//executed to close a scanner dialog
	public void h(CMyFormDlg dlg)
	{

		// h is a thin guard around v that ignores the case of an uninitialised decoder and drops
		// v's return code.
		if (cortex == null)
		{
			return;
		}

		v(dlg);

	}



	//hides cortex floating window if this dialog is the topmost one
	public void i(final CMyFormDlg dlg)
	{

		if (cortex == null)
		{
			return;
		}


		try
		{
			// Only the dialog at the top of the stack owns the preview, so hiding any other dialog
			// leaves the camera running.
			if(dialogs.size() <= 0)
				return;

			if (dlg != dialogs.get(dialogs.size() - 1))
				return;

			// Cleared before the camera is stopped so u and q refuse new scans at once; scanActive
			// in the entry is kept, which lets j resume decoding later.
			previewActive = false;

			cortex.stopCameraPreview();

			cortex.closeCamera();

			UiAction source =
					new UiAction() {
						@Override
						public void run()
						{ 

							try {

								// View removal runs on the dialog's UI handler because Android
								// views may only be changed on their UI thread; exceptions are
								// swallowed so a missing view does not abort the hide.
								previewLayout.removeAllViews();
								((BorderedFrameLayout)(entries.get(entries.size() - 1).container.getView())).removeView(previewLayout);

							} catch (Exception ex) {
							}
						}
					};

			CUtil.runOnUiThread(true, dlg.uiHandler, source);
		}
		catch (Exception ex)
		{
		}


	}






	//makes cortex floating window visible for this current dialog
	public void j(final CMyFormDlg dlg)
	{


		if(cortex == null)
		{
			return;
		}

		try
		{
			// Showing a dialog first closes, through h, every dialog stacked above it, walking
			// down from the top; each h call removes the last element, so the remaining indices
			// stay valid. Only if the dialog is then on top is the preview reattached.
			if(dialogs.size() <= 0)
				return;
			int index = dialogs.indexOf(dlg);
			if(index >= 0)
			{
				for(int i=dialogs.size()-1; i>index; i--)
				h(dialogs.get(i));
				if (dlg != dialogs.get(dialogs.size()-1))
				return;
			}
			else
			{
				return;
			}

			// The preview view is fetched off the UI thread and captured for the UI action, which
			// puts it back into previewLayout and hangs that layout into the top entry's control.
			final View previewViewLocal = cortex.getCameraPreview();

			UiAction source =
					new UiAction() {
						@Override
						public void run()
						{ 

							try
							{

								previewLayout.removeAllViews();
								previewLayout.addView(previewViewLocal);

								DialogEntry entry = entries.get(entries.size() - 1);

								AbsoluteLayout.LayoutParams params = k(dlg, entry.container, entry.visible);
								((BorderedFrameLayout)(entry.container.getView())).addView(previewLayout, new FrameLayout.LayoutParams(params.width, params.height, Gravity.CENTER));

							}
							catch (Exception ex)
							{						
							}
						}
					};

			CUtil.runOnUiThread(true, dlg.uiHandler, source);

			// If an asynchronous scan was active when the dialog was hidden, decoding restarts
			// together with the preview.
			cortex.startCameraPreview();

			previewActive = true;


			if (entries.get(entries.size() - 1).scanActive)
				cortex.startDecoding();
		}
		catch (Exception ex)
		{
		}




	}


	//returns layout parameters for the given control

	AbsoluteLayout.LayoutParams k(CMyFormDlg dlg, FormControl control, boolean visible)
	{

		//second argument: 1 for horizontal values, 2 for vertical values
		int x = dlg.convertCoordinates(control.getX(), 1);
		// k turns the control's form coordinates into device pixels, subtracts the border, and,
		// for a visible entry, shrinks the width so the rectangle has the preview's aspect ratio,
		// centring it horizontally. Callers use only the width and height, placing the preview
		// centred inside the control.
		int y = dlg.convertCoordinates(control.getY(), 2);
		int width = dlg.convertCoordinates(control.getWidth(), 1);
		int height = dlg.convertCoordinates(control.getHeight(), 2);
		FormControl2.BorderStyle style = control.borderStyle;
		// A STANDARD border takes one pixel from each side: a 100 by 50 control at (10,20) becomes
		// 98 by 48 at (11,21). A CUSTOM border subtracts the four widths returned by layoutCustom.
		if (style == FormControl2.BorderStyle.STANDARD)
		{
			x += 1;
			y += 1;
			width -= 2;
			height -= 2;
		}
		else if (style == FormControl2.BorderStyle.CUSTOM)
		{
			IntHolder left = new IntHolder(0);
			IntHolder top = new IntHolder(0);
			IntHolder right = new IntHolder(0);
			IntHolder bottom = new IntHolder(0);
			control.layoutCustom(left, top, right, bottom);
			x += left.value;
			y += top.value;
			width -= left.value + right.value;
			height -= top.value + bottom.value;
		}
		// Zero sizes are raised to 1 so the ratio divisions below never divide by zero.
		if (width == 0)
			width = 1;
		if (height == 0)
			height = 1;



		// Without the visible flag the rectangle inside the border is returned unchanged and the
		// preview size is not queried.
		if(visible == false)
			return new AbsoluteLayout.LayoutParams(width, height, x, y);


		//find preview aspect ratio
		com.quasavex.util.Dimensions preview = cortex.currentSizeOfDecoderVideo();
		int previewWidth = preview.width;
		int previewHeight = preview.height;

		// The preview dimensions are swapped where needed so their long side matches the screen
		// orientation: landscape keeps width above height, portrait keeps height above width.
		if(dlg.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			if(previewWidth < previewHeight)
			{
				previewWidth = preview.height;
				previewHeight = preview.width;
			}
		}
		else
		{
			if(previewWidth > previewHeight)
			{
				previewWidth = preview.height;
				previewHeight = preview.width;
			}

		}



		//need to fit control rectangle with preview aspect ratio, viewable on layout



		double widthRatio = ((double)previewWidth) / ((double)width);
		// Example in portrait: a 1280x720 preview is swapped to 720x1280; for a 400x400 control
		// widthRatio is 1.8 and heightRatio 3.2, so the second branch gives visibleWidth
		// 400*1.8/3.2 = 225, a gap of 175 and an x offset of 87, keeping height 400.
		double heightRatio = ((double)previewHeight) / ((double)height);

		if(widthRatio > heightRatio)
		{

		    int visibleWidth = (int)(width * heightRatio / widthRatio);
		    int gapWidth = Math.abs(visibleWidth - width);

			return new AbsoluteLayout.LayoutParams(visibleWidth, height, x + gapWidth / 2, y);
		}
		else if(widthRatio < heightRatio)
		{
			int visibleWidth = (int)(width * widthRatio / heightRatio);
			int gapWidth = Math.abs(visibleWidth - width);

			return new AbsoluteLayout.LayoutParams(visibleWidth, height,  x + gapWidth / 2, y);
		}

		// Equal ratios mean the control already has the preview's shape, so it is used whole.
		return new AbsoluteLayout.LayoutParams(width,height, x, y);
  
	}




	




	/**
	 * Fills list with the codes of all enabled symbologies and count with how many, by running y
	 * in read-only mode.
	 */
	int l(IntArrayHolder list, IntHolder count)
	{

		if(cortex == null)
		{
			errorMessage = "Cortex library not initialized!";
			return -912;
		}

		// 128 slots leave room for every code y can report, each symbology adding at most three.
		list.values = new int[128];

		y(context, null, 0, list, count);


		return 0;
	}






	/**
	 * Reports setting code in value as text, using the same codes as s. Booleans read as "1" for
	 * on and "2" for off. An unknown code returns 0 and leaves value untouched.
	 */
	int m(int code, StringHolder value)
	{

		if(cortex == null)
		{
			errorMessage = "Cortex library not initialized!";
			return -912;
		}



		// Codes 1, 2, 3, 5, 6, 11, 12 and 13 are answered from the fields last set by s or o; the
		// others query the decoder directly.
		if(code == 1)
		{
			value.value = (aimerEnabled == false) ? "2" : "1";
		}
		else if(code == 2)
		{
			value.value = (illuminationEnabled == false) ? "2" : "1";
		}
		else if(code == 3)
		{
			value.value = (flashEnabled == false) ? "2" : "1";
			// The flag is written before the torch check, so value is filled even when -905 is
			// returned.
			if(cortex.hasTorch() == false)
			{
				errorMessage = "Device does not have flash light!";
				return -905;
			}
		}
		else if(code == 4)
		{
			String s = cortex.getFocusMode();
			// Focus modes map auto, fixed and far to 1, 2 and 3; any other mode string leaves
			// value unchanged with a return of 0.
			if(s.equalsIgnoreCase("auto"))
			{
				value.value = "1";
			}
			else if(s.equalsIgnoreCase("fixed"))
			{
				value.value = "2";
			}
			else if(s.equalsIgnoreCase("far"))
			{
				value.value = "3";
			}
		}
		else if(code == 5)
		{
			value.value = (continuousMode == false) ? "2" : "1";
		}
		else if(code == 6)
		{
			value.value = (cameraFacing == com.quasavex.camera.CameraFacing.FrontFacing) ? "2" : "1";
		}
		else if(code == 7)
		{
			value.value = CUtil.DoubleToString(zoomFactor, 12, 3, true);
			if(cortex.isZoomSupported() == false)
			{
				errorMessage = "Device does not support zoom!";
				return -905;
			}
		}
		else if(code == 8)
		{
			com.quasavex.util.Dimensions resolution = cortex.currentSizeOfDecoderVideo();
		 	// Each supported decoder resolution maps to its index; any other size is reported as
		 	// an error with its width and height in the message.
		 	if(resolution.width == 640 && resolution.height == 480)
			{
				value.value = "1";
			}
			else if(resolution.width == 1280 && resolution.height == 720)
			{
				value.value = "2";
			}
			else if(resolution.width == 1920 && resolution.height == 1080)
			{
				value.value = "3";
			}
			else if(resolution.width == 3840 && resolution.height == 2160)
			{
				value.value = "4";
			}
			else if(resolution.width == 352 && resolution.height == 288)
			{
				value.value = "5";
			}
			else if(resolution.width == 2592 && resolution.height == 1936)
			{
				value.value = "6";
			}
			else
			{
				errorMessage = "Unexpected resolution found " + CUtil.intToString(resolution.width) + "x" + CUtil.intToString(resolution.height) + " !";
				return -905;
			}
		}
		else if(code == 9)
		{
			com.quasavex.decoder.SharedDecoder.SecurityLevel security = cortex.getSecurityLevel();
		 	// Security levels are reported by their own numbers (0 to 3, 11, 12, 21), matching
		 	// what s accepts for code 9.
		 	if(security == com.quasavex.decoder.SharedDecoder.SecurityLevel.CD_DecoderSecurityLevel1)
			{
				value.value = "1";
			}
			else if(security == com.quasavex.decoder.SharedDecoder.SecurityLevel.CD_DecoderSecurityLevel2)
			{
				value.value = "2";
			}
			else if(security == com.quasavex.decoder.SharedDecoder.SecurityLevel.CD_DecoderSecurityLevel3)
			{
				value.value = "3";
			}
			else if(security == com.quasavex.decoder.SharedDecoder.SecurityLevel.CD_DecoderSecurityLevel11)
			{
				value.value = "11";
			}
			else if(security == com.quasavex.decoder.SharedDecoder.SecurityLevel.CD_DecoderSecurityLevel12)
			{
				value.value = "12";
			}
			else if(security == com.quasavex.decoder.SharedDecoder.SecurityLevel.CD_DecoderSecurityLevel21)
			{
				value.value = "21";
			}
			else if(security == com.quasavex.decoder.SharedDecoder.SecurityLevel.CD_DecoderSecurityLevel0)
			{
				value.value = "0";
			}
			else
			{
				errorMessage = "Unexpected security level found " + CUtil.intToString(security.ordinal()) + "!";
				return -905;
			}

		}
		else if(code == 10)
		{
			com.quasavex.decoder.SharedDecoder.DpmMode dpm = cortex.getDpmMode();
		 	if(dpm == com.quasavex.decoder.SharedDecoder.DpmMode.CD_DPM_DarkOnLight)
			{
				value.value = "1";
			}
			else if(dpm == com.quasavex.decoder.SharedDecoder.DpmMode.CD_DPM_LightOnDark)
			{
				value.value = "2";
			}
			else if(dpm == com.quasavex.decoder.SharedDecoder.DpmMode.CD_DPM_LaserChemEtch)
			{
				value.value = "3";
			}
			else if(dpm == com.quasavex.decoder.SharedDecoder.DpmMode.CD_DPM_Disabled)
			{
				value.value = "0";
			}
			else
			{
				errorMessage = "Unexpected DPM mode found " + CUtil.intToString(dpm.ordinal()) + "!";
				return -905;
			}

		}
		else if(code == 11)
		{
			value.value = CUtil.intToString(maxSymbols);
		}
		else if(code == 12)
		{
			value.value = (multipleResultsEnabled == false) ? "2" : "1";
		}
		else if(code == 13)
		{
			value.value = separator;
		}
		else if(code == 14)
		{
			// Repeat auto focus is checked first, so it wins if both modes report on; 0 means
			// neither.
			if (cortex.isRepeatAutoFocus())
			{
				value.value = "1";
			}
			else if (cortex.isAutoRefocus())
			{
				value.value = "2";
			}
			else
			{
				value.value = "0";
			}
		}
	

		// Reaching this point means either a value was written or the code was not recognised;
		// both return 0.
		return 0;
	}





	//after moving/resizing/showing/hiding a dialog we must update the position and size of any cortex floating window.
	public void n(final CMyFormDlg dlg)
	{

		// Only the topmost dialog hosts the preview, so moves or resizes of others are ignored;
		// the new size is computed and applied on the UI thread.
		if(cortex == null)
		{
			return;
		}

		try
		{
			if(dialogs.size() <= 0)
				return;

			if(dlg != dialogs.get(dialogs.size()-1))
				return;

			UiAction source =
				new UiAction() {
				@Override
				public void run()
				{ 

					try
					{
						DialogEntry entry = entries.get(entries.size() - 1);
						AbsoluteLayout.LayoutParams params = k(dlg, entry.container, entry.visible);
						previewLayout.setLayoutParams(new FrameLayout.LayoutParams(params.width,params.height, Gravity.CENTER));
					}
					catch (Exception ex)
					{						
					}
				}
				};

			CUtil.runOnUiThread(true, dlg.uiHandler, source);
		}
		catch (Exception ex)
		{
		}

	}




	/**
	 * Activates the license and creates the decoder, blocking until the license status listener
	 * reports back. Returns 0 on success or -908 with errorMessage set. defaultSettings resets the
	 * setting fields and the symbology list, while false reapplies the current fields; noCamera
	 * creates the decoder in its "nocamera" form and leaves previewLayout null.
	 */
	public int o(Context context_, String key, String code, boolean defaultSettings, boolean noCamera)
	{

		try
		{

			//if we get an empty key, then we enable demo mode
			licenseKey = key;
			licenseCode = code;
			// Only an empty key or one starting with "KALIPSO" is accepted; anything else fails
			// with -908.
			if(key.equals("") || CUtil.startsWith(key, "KALIPSO") == true)
			{
				//demo mode
				if(key.equals("") && code.equals(""))
				{
					// Demo mode needs both key and code empty; it then swaps in the built-in key
					// and code.
					demoMode = true;

					key = "KALIPSO_LICENSE_KEY";
					code = "b8+uSa45XGWbr/m4GqsreB9cOlAqhujMcTGFFqKltXfpcU1R+FWlEEel0arrrx2ULvQY5FARhXVa5WVTWE8flY3ZEeq9wZNbW24redOqZIU/1TejWya+y4/Hg8zszrUrxQDdoSaZ0p9WVDOzQT2ztUiZb+OWr9Zqnf2IzSB1YQ+VQFLggA7Xk8usUNshQqea7CUuzLPLauC4lnLfhsv7vHxuKYxaA4+8xsimVnJsIahg+GVMe0FoOisIuyFXyuTQiRmeINUyRW6766SYzfFU2r0MPEdcnlDlaaOJgcu9P1IHV+pNvEUnqVE0RwgmxJloVkZ1WTvq6I3THb89Nxk6Tc76HN/R/2SgEjREbXPp8PHmBNuCbW6BT43RGQAVY53nXWzELmdDoC8XxklP1uYfYOoZDtidQMFxNPhNYExFhfM=";
				}

				context = context_;

				// The "nocamera" instance name selects a decoder without camera; s code 6 uses
				// this path to switch the camera off.
				if(noCamera)
				{
					cortex = com.quasavex.decoder.SharedDecoder.createInstance(context_, "nocamera");
				}
				else
				{
					cortex = com.quasavex.decoder.SharedDecoder.createInstance(context_, "");
				}


				// Registering the callback before activation means decode events can reach
				// onDecoded as soon as decoding starts.
				cortex.setCallback(this);

				final AtomicBoolean activationCallbackDone =  new AtomicBoolean(false);
				final Object lock = new Object();

				errorMessage = "";

				// The listener translates the license status into errorMessage (empty for a valid
				// license), then sets the done flag and notifies the waiting loop below; it may
				// run on another thread.
				cortex.setStatusListener(new com.quasavex.license.StatusListener() {

					@Override
					public void onLicenseStatus(com.quasavex.license.LicenseStatus licenseStatus) {

						Log.d("KALIPSO", "onActivationResult:" + licenseStatus);

						switch(licenseStatus) {
							case LicenseStatus_LicenseValid:
								errorMessage = "";
								break;
							case LicenseStatus_LicenseExpired:
								errorMessage = "License Expired!";
								break;
							case LicenseStatus_LicenseInvalid:
								errorMessage = "The license is invalid!";
								break;
							default:
								errorMessage = "Error activating license!\r\n" + licenseStatus.toString();
								break;
						}

						activationCallbackDone.set(true);

						synchronized(lock)
						{
						 	lock.notify();
						}

					}
				});



				// The key must be set before activateLicense, which is what triggers the status
				// listener.
				cortex.setEdkLicenseKey(key);
				cortex.activateLicense(code);



				//wait until the activation callback arrives, checking every 1000 ms
				boolean sleeping = true;
				// Waits in 1000 ms slices and rechecks the flag, so a notify sent before wait
				// started is caught within a second; with no callback the loop does not end.
				while(sleeping)
				{
					if(activationCallbackDone.get() == true)
						break;

					sleeping = true;
					synchronized(lock)
					{
					 	try
					 	{
							lock.wait(1000);
						}
						catch(InterruptedException ex)
						{
						}
					}
				}

				// Any non-empty message left by the listener means activation failed; the decoder
				// is dropped so later calls return -912.
				if(!errorMessage.equals(""))
				{
					cortex = null;
					return -908;
				}



				//default settings
				if(defaultSettings)
				{

					//configure default settings each time this function is called
					aimerEnabled = false;
					illuminationEnabled = false;
					flashEnabled = false;
					continuousMode = true;
					cameraFacing = com.quasavex.camera.CameraFacing.BackFacing;
					maxSymbols = 1;
					multipleResultsEnabled = true;
					separator = "\r";
					// Enables exactly these 18 codes through y; codes with no matching entry in y,
					// such as 29, 34 and 35, have no effect.
					y(context, new int[]{1,2,3,4,13,15,19,23,25,29,33,34,35,37,40,41,42,74} , 18, null, null);

				}


				// Both branches push the current field values into the decoder; the no-camera
				// branch skips the torch, focus, camera type and resolution calls.
				if(noCamera)
				{

					previewLayout = null;

					cortex.enableBeepOnScan(aimerEnabled);
					cortex.enableVibrateOnScan(illuminationEnabled);
					cortex.setNativeFlag(continuousMode);
					cortex.setDecodeThreads(maxSymbols);
					cortex.setFastDecode(multipleResultsEnabled);

				}
				//camera
				else
				{

					previewLayout = new LinearLayout(context_);

					cortex.enableBeepOnScan(aimerEnabled);
					cortex.enableVibrateOnScan(illuminationEnabled);
					cortex.setTorch(flashEnabled);
					cortex.setFocus(com.quasavex.camera.FocusMode.Focus_Auto);
					cortex.setAutoRefocus(false);
					cortex.setRepeatAutoFocus(true);
					cortex.setNativeFlag(continuousMode);

					cortex.setCameraType(cameraFacing);

					cortex.setDecodeThreads(maxSymbols);
					cortex.setFastDecode(multipleResultsEnabled);

					// The camera path starts at 3840x2160; s code 8 can change this later.
					cortex.setDecoderResolution(com.quasavex.camera.Resolution.Resolution_3840x2160);

				}
			
				
			}
			else
			{
				// Rejected keys leave cortex as it was before the call.
				errorMessage = "Invalid license key for Cortex SDK for Kalipso!\r\nCortex SDK for Kalipso license strings are expected in format KALIPSOxxxxxx.";
				return -908;
			}



		}
		catch(Exception ex)
		{

			// Any exception during setup drops the decoder and reports the exception text with
			// -908.
			errorMessage = CUtil.getExceptionMessage(ex);
			cortex = null;
			return -908;

		}


		return 0;
	}




	//update previewLayout, which contains the actual camera feed. We must center and align it with the given control.
	public int t(final CMyFormDlg dlg, final FormControl control, final boolean visible)
	{

		// t places previewLayout inside control for dialog dlg and starts the camera preview. A
		// dialog already in the stack has its layout moved or resized; a new dialog is pushed onto
		// dialogs and entries with scanActive false.
		if(cortex == null)
		{
			errorMessage = "Cortex library not initialized!";
			return -912;
		}


		try {

			UiAction source =
				new UiAction() {
				@Override
				public void run()
				{ 

					//compute where the preview layout will be
					AbsoluteLayout.LayoutParams params = k(dlg, control, visible);
					// The index is looked up inside the UI action, so dialogs and entries are read
					// and changed on the UI thread.
					View previewViewLocal = cortex.getCameraPreview();


					//check if already in scan entries
					int index = dialogs.indexOf(dlg);

					// When the control is unchanged only the size is updated; when it differs the
					// layout is detached from the old control, attached to the new one, and the
					// entry records the new container.
					if (index >= 0)
					{
						DialogEntry entry = entries.get(index);

						if(control == entry.container)
						{
							//same container, simply update position
							previewLayout.setLayoutParams(new FrameLayout.LayoutParams(params.width, params.height, Gravity.CENTER));
							
						}
						else
						{
							//change container and position
							((BorderedFrameLayout)(entry.container.getView())).removeView(previewLayout);
							((BorderedFrameLayout)(control.getView())).addView(previewLayout, new FrameLayout.LayoutParams(params.width,params.height, Gravity.CENTER));
							entries.get(index).container = control;
						}
					}
					else
					{
						// previewLayout is emptied before the preview view is added, so it holds
						// only one preview view.
						previewLayout.removeAllViews();
						previewLayout.addView(previewViewLocal);
						((BorderedFrameLayout)(control.getView())).addView(previewLayout, new FrameLayout.LayoutParams(params.width,params.height, Gravity.CENTER));

						//register this dialog and entry
						dialogs.add(dlg);
						DialogEntry newEntry = new DialogEntry();
						newEntry.container = control;
						newEntry.visible = visible;
						newEntry.scanActive = false;
						entries.add(newEntry);

					}
			
				}
		};

		
			// After the UI action is posted, the camera preview is started and previewActive set;
			// an exception here returns -910.
			CUtil.runOnUiThread(true, dlg.uiHandler, source);

	
			//start preview
			cortex.startCameraPreview();

			previewActive = true;

		}
		catch(Exception ex)
		{
			errorMessage = CUtil.getExceptionMessage(ex);
			return -910;
		}


		return 0;
	}




	//start an asynchronous scan, no matter if scan is already active or not. Continues scanning until a result arrives or w() is called.
	public int u(String callbackFunction, String callbackParam_)
	{

		// Requires an initialised decoder and an active preview, both reported as -912. The script
		// callback is stored before decoding starts so an immediate result finds it.
		if(cortex == null)
		{
			errorMessage = "Cortex library not initialized!";
			return -912;
		}


		// A camera preview must have been started through t or j before scanning; the no-camera
		// decoder therefore cannot scan here.
		if(previewActive == false)
		{
			errorMessage = "Camera is not active!\r\nCall CortexScanSetCameraPreview() first.";
			return -912;
		}


		try
		{


			//store script function and parameter
		 	callbackTag = callbackFunction;
			callbackParam = callbackParam_;
			
			//start scanning
			cortex.startDecoding();

			//mark scan as active for the top dialog
			if (entries.size() > 0)
				entries.get(entries.size() - 1).scanActive = true;


			
		}
		catch (Exception ex)
		{
			errorMessage = CUtil.getExceptionMessage(ex);
			return -915;
		}

		return 0;
	}


	//stops any active asynchronous scan
	public int w()
	{

		// Stops decoding and clears the top entry's scan flag so j will not restart it; failures
		// return -915.
		if(cortex == null)
		{
			errorMessage = "Cortex library not initialized!";
			return -912;
		}

		try
		{
			cortex.stopDecoding();

			//stop any scan in script
			if (entries.size() > 0)
				entries.get(entries.size() - 1).scanActive = false;

		}
		catch (Exception ex)
		{
			errorMessage = CUtil.getExceptionMessage(ex);
			return -915;
		}

		return 0;
	}




	//remove cortex preview and scanner from this dialog immediately
	public int v(CMyFormDlg dlg)
	{

		// A dialog not in the stack returns 0 with nothing changed. Otherwise decoding, preview
		// and camera are stopped, the layout is detached on the UI thread, and the dialog and its
		// entry are removed from both lists at the same index.
		if(cortex == null)
		{
			errorMessage = "Cortex library not initialized!";
			return -912;
		}


		try
		{

			// v works at once: it stops decoding, camera preview and camera before the layout is
			// detached.
			int index = dialogs.indexOf(dlg);
			if (index < 0)
			{
				return 0;
			}
			

			try
			{


				cortex.stopDecoding();



			}
			catch (Exception ex)
			{
			}

			// Scan state and layout removal use the top entry, the one currently hosting the
			// preview.
			DialogEntry lastEntry = null;
			if (entries.size() > 0)
			{
			 	lastEntry = entries.get(entries.size() - 1);
			}


			if (lastEntry != null)
			{
			 	lastEntry.scanActive = false;
			}

			// Cleared so that u and q refuse to scan until t or j starts the preview again.
			previewActive = false;

			cortex.stopCameraPreview();

			cortex.closeCamera();


			final DialogEntry lastEntryF = lastEntry;

			UiAction source =
					new UiAction() {
						@Override
						public void run()
						{ 

							try {

								previewLayout.removeAllViews();

								if(lastEntryF != null)
									((BorderedFrameLayout)(lastEntryF.container.getView())).removeView(previewLayout);

							} catch (Exception ex) {
							}
						}
					};

			// The UI action holds its own reference to the entry, so removing it from the list
			// below does not affect the detach.
			CUtil.runOnUiThread(true, dlg.uiHandler, source);

			if (index >= 0)
			{
				dialogs.remove(index);
				entries.remove(index);
			}


		}
		catch(Exception ex)
		{
			errorMessage = CUtil.getExceptionMessage(ex);
			return -911;
		}



		return 0;
	}



	//clears resources used by cortex
	public int z()
	{


		try
		{
			// z is a no-op returning 0 when no decoder exists; otherwise every dialog loses the
			// layout, both lists are cleared and the shared decoder is closed. Exceptions still
			// null the decoder and return -911.
			if (cortex != null)
			{

				//remove preview from any dialogs

				for (CMyFormDlg dlg : dialogs)
				{

					try
					{
						//remove layout
						previewLayout.removeAllViews();
						// Each dialog's removal is wrapped separately, so one failing dialog does
						// not stop the rest from being cleared.
						dlg.controls.layout.removeView(previewLayout);
					}
					catch (Exception ex)
					{
					}
				}
				dialogs.clear();
				entries.clear();


				cortex.closeSharedObject();

				cortex = null;
			}
		}
		catch (Exception ex)
		{
			errorMessage = CUtil.getExceptionMessage(ex);
			cortex = null;
			return -911;
		}


		return 0;
	}





	//enable exactly the given symbology codes
	int r(int[] symbolList, int count)
	{


		// Replaces the enabled symbology set with the first count codes of symbolList; codes that
		// y does not handle are ignored.
		if(cortex == null)
		{
			errorMessage = "Cortex library not initialized!";
			return -912;
		}


		y(context, symbolList, count, null, null);
		return 0;
	}



	/**
	 * Linear search through the first count elements only, so elements past count are never
	 * matched.
	 */
	private boolean x(int code, int[] symbolList, int count)
	{

		for(int i=0; i<count; i++)
		{
			if(symbolList[i] == code)
				return true;
		}
		return false;

	}


	//configure supported symbologies
	//a non-null symbolList enables exactly the listed codes
	//a non-null result receives the currently enabled codes
	private void y(Context context, int[] symbolList, int count, IntArrayHolder result, IntHolder count2)
	{

		// y walks through the symbologies one by one: with symbolList it enables each one whose
		// code is listed and disables the rest, and with result it then appends each enabled code
		// to result.values at count2. Both can run in one call, in which case the readback shows
		// the new state.
		if(result != null)
			count2.value = 0;

		com.quasavex.symbology.SymbologySettings.AustraliaPostSettings australiaPost = new com.quasavex.symbology.SymbologySettings.AustraliaPostSettings();
		// The same two-step pattern repeats for every symbology below, each with its own fixed
		// numeric code.
		if(symbolList != null)
			australiaPost.setEnabled(context, x(65, symbolList, count));
		if(result != null && australiaPost.isEnabled(context))
			result.values[count2.value++] = 65;

		com.quasavex.symbology.SymbologySettings.Aztec aztec = new com.quasavex.symbology.SymbologySettings.Aztec();
		if(symbolList != null)
			aztec.setEnabled(context, x(74, symbolList, count));
		if(result != null && aztec.isEnabled(context))
			result.values[count2.value++] = 74;

		com.quasavex.symbology.SymbologySettings.CanadaPostSettings canadaPost = new com.quasavex.symbology.SymbologySettings.CanadaPostSettings();
		if(symbolList != null)
			canadaPost.setEnabled(context, x(64, symbolList, count));
		if(result != null && canadaPost.isEnabled(context))
			result.values[count2.value++] = 64;

		com.quasavex.symbology.SymbologySettings.Codabar codabar = new com.quasavex.symbology.SymbologySettings.Codabar();
		if(symbolList != null)
			codabar.setEnabled(context, x(19, symbolList, count));
		if(result != null && codabar.isEnabled(context))
			result.values[count2.value++] = 19;


		com.quasavex.symbology.SymbologySettings.CodaBlockSettings codablock = new com.quasavex.symbology.SymbologySettings.CodaBlockSettings();
		if(symbolList != null)
			codablock.setEnabled(context, x(31, symbolList, count));
		if(result != null && codablock.isEnabled(context))
			result.values[count2.value++] = 31;

		com.quasavex.symbology.SymbologySettings.Code11Settings code11 = new com.quasavex.symbology.SymbologySettings.Code11Settings();
		if(symbolList != null)
			code11.setEnabled(context, x(26, symbolList, count));
		if(result != null && code11.isEnabled(context))
			result.values[count2.value++] = 26;

		com.quasavex.symbology.SymbologySettings.Code128Settings code128 = new com.quasavex.symbology.SymbologySettings.Code128Settings();
		if(symbolList != null)
			code128.setEnabled(context, x(23, symbolList, count));
		if(result != null && code128.isEnabled(context))
			result.values[count2.value++] = 23;

		com.quasavex.symbology.SymbologySettings.Code32Settings code32 = new com.quasavex.symbology.SymbologySettings.Code32Settings();
		if(symbolList != null)
			code32.setEnabled(context, x(103, symbolList, count));
		if(result != null && code32.isEnabled(context))
			result.values[count2.value++] = 103;


		com.quasavex.symbology.SymbologySettings.Code39Settings code39 = new com.quasavex.symbology.SymbologySettings.Code39Settings();
		// Full ASCII is switched on whenever Code 39 ends up enabled; it is never turned off here.
		if(symbolList != null)
		{
			code39.setEnabled(context, x(13, symbolList, count));
			if(code39.isEnabled(context))
				code39.setFullAscii(context, true);
		}
		if(result != null && code39.isEnabled(context))
			result.values[count2.value++] = 13;

		com.quasavex.symbology.SymbologySettings.Code49Settings code49 = new com.quasavex.symbology.SymbologySettings.Code49Settings();
		if(symbolList != null)
			code49.setEnabled(context, x(28, symbolList, count));
		if(result != null && code49.isEnabled(context))
			result.values[count2.value++] = 28;




		com.quasavex.symbology.SymbologySettings.Code93Settings code93 = new com.quasavex.symbology.SymbologySettings.Code93Settings();
		if(symbolList != null)
			code93.setEnabled(context, x(25, symbolList, count));
		if(result != null && code93.isEnabled(context))
			result.values[count2.value++] = 25;



		com.quasavex.symbology.SymbologySettings.DataMatrix dataMatrix = new com.quasavex.symbology.SymbologySettings.DataMatrix();
		if(symbolList != null)
			dataMatrix.setEnabled(context, x(40, symbolList, count));
		if(result != null && dataMatrix.isEnabled(context))
			result.values[count2.value++] = 40;
		


		com.quasavex.symbology.SymbologySettings.DotCode dotCode = new com.quasavex.symbology.SymbologySettings.DotCode();
		if(symbolList != null)
			dotCode.setEnabled(context, x(111, symbolList, count));
		if(result != null && dotCode.isEnabled(context))
			result.values[count2.value++] = 111;

		com.quasavex.symbology.SymbologySettings.DutchPostSettings dutchPost = new com.quasavex.symbology.SymbologySettings.DutchPostSettings();
		if(symbolList != null)
			dutchPost.setEnabled(context, x(67, symbolList, count));
		if(result != null && dutchPost.isEnabled(context))
			result.values[count2.value++] = 67;


		// EAN-13 has three codes: 1 for the symbology, 5 and 9 for its 2- and 5-digit supplements.
		// With symbolList {1,5} count 2, EAN-13 and its 2-digit supplement are enabled and
		// readback writes 1 then 5; supplements are reported only while the base symbology is
		// enabled.
		com.quasavex.symbology.SymbologySettings.Ean13 ean13 = new com.quasavex.symbology.SymbologySettings.Ean13();
		if(symbolList != null)
		{
			ean13.setEnabled(context, x(1, symbolList, count));
			ean13.setSupplement2Digit(context, x(5, symbolList, count));
			ean13.setSupplement5Digit(context, x(9, symbolList, count));
		}
		if(result != null && ean13.isEnabled(context))
		{
			result.values[count2.value++] = 1;

			if (ean13.isSupplement2Digit(context))
			{
			 	result.values[count2.value++] = 5;
			}

			if (ean13.isSupplement5Digit(context))
			{
			 	result.values[count2.value++] = 9;
			}
			
		}


		com.quasavex.symbology.SymbologySettings.Ean8 ean8 = new com.quasavex.symbology.SymbologySettings.Ean8();
		if(symbolList != null)
		{
			ean8.setEnabled(context, x(2, symbolList, count));
			ean8.setSupplement2Digit(context, x(6, symbolList, count));
			ean8.setSupplement5Digit(context, x(10, symbolList, count));
		}
			if(result != null && ean8.isEnabled(context))
		{
			result.values[count2.value++] = 2;
			if (ean8.isSupplement2Digit(context))
			{
			 	result.values[count2.value++] = 6;
			}
			if (ean8.isSupplement5Digit(context))
			{
			 	result.values[count2.value++] = 10;
			}
		}


		// Code 37 enables or disables all DataBar variants together, and reads back as enabled if
		// any one variant is on.
		com.quasavex.symbology.SymbologySettings.Gs1DataBar14Settings dataBar = new com.quasavex.symbology.SymbologySettings.Gs1DataBar14Settings();
		if(symbolList != null)
			dataBar.setAllEnabled(context, x(37, symbolList, count));
		if(result != null && dataBar.isAnyEnabled(context))
			result.values[count2.value++] = 37;


		com.quasavex.symbology.SymbologySettings.Iata2Of5Settings iata2of5 = new com.quasavex.symbology.SymbologySettings.Iata2Of5Settings();
		if(symbolList != null)
			iata2of5.setEnabled(context, x(101, symbolList, count));
		if(result != null && iata2of5.isEnabled(context))
			result.values[count2.value++] = 101;


		com.quasavex.symbology.SymbologySettings.Interleaved2Of5Settings interleaved2of5 = new com.quasavex.symbology.SymbologySettings.Interleaved2Of5Settings();
		if(symbolList != null)
			interleaved2of5.setEnabled(context, x(15, symbolList, count));
		if(result != null && interleaved2of5.isEnabled(context))
			result.values[count2.value++] = 15;


		com.quasavex.symbology.SymbologySettings.JapanPostSettings japanPost = new com.quasavex.symbology.SymbologySettings.JapanPostSettings();
		if(symbolList != null)
			japanPost.setEnabled(context, x(66, symbolList, count));
		if(result != null && japanPost.isEnabled(context))
			result.values[count2.value++] = 66;


		com.quasavex.symbology.SymbologySettings.KoreaPostSettings koreaPost = new com.quasavex.symbology.SymbologySettings.KoreaPostSettings();
		if(symbolList != null)
			koreaPost.setEnabled(context, x(69, symbolList, count));
		if(result != null && koreaPost.isEnabled(context))
			result.values[count2.value++] = 69;



		com.quasavex.symbology.SymbologySettings.Matrix2Of5Settings matrix2of5 = new com.quasavex.symbology.SymbologySettings.Matrix2Of5Settings();
		if(symbolList != null)
			matrix2of5.setEnabled(context, x(17, symbolList, count));
		if(result != null && matrix2of5.isEnabled(context))
			result.values[count2.value++] = 17;

		com.quasavex.symbology.SymbologySettings.MaxiCodeSettings maxiCode = new com.quasavex.symbology.SymbologySettings.MaxiCodeSettings();
		if(symbolList != null)
			maxiCode.setEnabled(context, x(42, symbolList, count));
		if(result != null && maxiCode.isEnabled(context))
			result.values[count2.value++] = 42;




		com.quasavex.symbology.SymbologySettings.MicroPdf417Settings microPdf = new com.quasavex.symbology.SymbologySettings.MicroPdf417Settings();
		if(symbolList != null)
			microPdf.setEnabled(context, x(36, symbolList, count));
		if(result != null && microPdf.isEnabled(context))
			result.values[count2.value++] = 36;

		com.quasavex.symbology.SymbologySettings.MicroQr microQr = new com.quasavex.symbology.SymbologySettings.MicroQr();
		if(symbolList != null)
			microQr.setEnabled(context, x(107, symbolList, count));
		if(result != null && microQr.isEnabled(context))
			result.values[count2.value++] = 107;


		com.quasavex.symbology.SymbologySettings.MsiPlesseySettings msiPlessey = new com.quasavex.symbology.SymbologySettings.MsiPlesseySettings();
		if(symbolList != null)
			msiPlessey.setEnabled(context, x(21, symbolList, count));
		if(result != null && msiPlessey.isEnabled(context))
			result.values[count2.value++] = 21;

		com.quasavex.symbology.SymbologySettings.Pdf417Settings pdf417 = new com.quasavex.symbology.SymbologySettings.Pdf417Settings();
		if(symbolList != null)
			pdf417.setEnabled(context, x(33, symbolList, count));
		if(result != null && pdf417.isEnabled(context))
			result.values[count2.value++] = 33;

		// This entry reads and reports code 22; MSI Plessey above uses code 21.
		com.quasavex.symbology.SymbologySettings.PlesseySettings plessey = new com.quasavex.symbology.SymbologySettings.PlesseySettings();
		if(symbolList != null)
			plessey.setEnabled(context, x(22, symbolList, count));
		if(result != null && plessey.isEnabled(context))
			result.values[count2.value++] = 22;


		com.quasavex.symbology.SymbologySettings.QrSettings qr = new com.quasavex.symbology.SymbologySettings.QrSettings();
		if(symbolList != null)
			qr.setEnabled(context, x(41, symbolList, count));
		if(result != null && qr.isEnabled(context))
			result.values[count2.value++] = 41;


		com.quasavex.symbology.SymbologySettings.RoyalMailSettings royalMail = new com.quasavex.symbology.SymbologySettings.RoyalMailSettings();
		if(symbolList != null)
			royalMail.setEnabled(context, x(106, symbolList, count));
		if(result != null && royalMail.isEnabled(context))
			result.values[count2.value++] = 106;


		com.quasavex.symbology.SymbologySettings.Straight2Of5Settings straight2of5 = new com.quasavex.symbology.SymbologySettings.Straight2Of5Settings();
		if(symbolList != null)
			straight2of5.setEnabled(context, x(16, symbolList, count));
		if(result != null && straight2of5.isEnabled(context))
			result.values[count2.value++] = 16;

		com.quasavex.symbology.SymbologySettings.Telepen telepen = new com.quasavex.symbology.SymbologySettings.Telepen();
		if(symbolList != null)
			telepen.setEnabled(context, x(27, symbolList, count));
		if(result != null && telepen.isEnabled(context))
			result.values[count2.value++] = 27;

		com.quasavex.symbology.SymbologySettings.TriopticSettings trioptic = new com.quasavex.symbology.SymbologySettings.TriopticSettings();
		if(symbolList != null)
			trioptic.setEnabled(context, x(71, symbolList, count));
		if(result != null && trioptic.isEnabled(context))
			result.values[count2.value++] = 71;

		com.quasavex.symbology.SymbologySettings.Upca upca = new com.quasavex.symbology.SymbologySettings.Upca();
		if(symbolList != null)
		{
			upca.setEnabled(context, x(3, symbolList, count));
			upca.setSupplement2Digit(context, x(7, symbolList, count));
			upca.setSupplement5Digit(context, x(11, symbolList, count));
		}
		if(result != null && upca.isEnabled(context))
		{
			result.values[count2.value++] = 3;
			if (upca.isSupplement2Digit(context))
			{
				result.values[count2.value++] = 7;
			}
			if (upca.isSupplement5Digit(context))
			{
				result.values[count2.value++] = 11;
			}
		}

		com.quasavex.symbology.SymbologySettings.Upce upce = new com.quasavex.symbology.SymbologySettings.Upce();
		if(symbolList != null)
		{
			upce.setEnabled(context, x(4, symbolList, count));
			upce.setSupplement2Digit(context, x(8, symbolList, count));
			upce.setSupplement5Digit(context, x(12, symbolList, count));
		}
		if(result != null && upce.isEnabled(context))
		{
			result.values[count2.value++] = 4;
			if (upce.isSupplement2Digit(context))
			{
				result.values[count2.value++] = 8;
			}
			if (upce.isSupplement5Digit(context))
			{
				result.values[count2.value++] = 12;
			}
		}


		com.quasavex.symbology.SymbologySettings.UspsIntelligentMailSettings intelligentMail = new com.quasavex.symbology.SymbologySettings.UspsIntelligentMailSettings();
		if(symbolList != null)
			intelligentMail.setEnabled(context, x(79, symbolList, count));
		if(result != null && intelligentMail.isEnabled(context))
			result.values[count2.value++] = 79;



		com.quasavex.symbology.SymbologySettings.UspsPlanetSettings planet = new com.quasavex.symbology.SymbologySettings.UspsPlanetSettings();
		if(symbolList != null)
			planet.setEnabled(context, x(62, symbolList, count));
		if(result != null && planet.isEnabled(context))
			result.values[count2.value++] = 62;



		com.quasavex.symbology.SymbologySettings.UspsPostnetSettings postnet = new com.quasavex.symbology.SymbologySettings.UspsPostnetSettings();
		if(symbolList != null)
			postnet.setEnabled(context, x(61, symbolList, count));
		if(result != null && postnet.isEnabled(context))
			result.values[count2.value++] = 61;

	}





	//set an option of a given code.
	int s(int code, String value)
	{

		// Applies setting code from the text value, converted to an integer first; codes match
		// those in m. Returns 0, -905 for an unsupported or failed setting, or the return of o
		// when a camera change rebuilds the decoder. Unknown codes return 0.
		int intValue = CUtil.StringToInt(value);

		if(cortex == null)
		{
			errorMessage = "Cortex library not initialized!";
			return -912;
		}

		if(code == 1)
		{
			// Only the value 1 turns these on; any other number turns them off.
			aimerEnabled = (intValue == 1) ? true : false;
			cortex.enableBeepOnScan(aimerEnabled);
		}
		else if(code == 2)
		{
			illuminationEnabled = (intValue == 1) ? true : false;
			cortex.enableVibrateOnScan(illuminationEnabled);
		}
		else if(code == 3)
		{
			// Values 1 and 3 both turn the light on; the torch check runs only when turning it on,
			// so off always succeeds.
			flashEnabled = (intValue == 1 || intValue == 3) ? true : false;
			if(flashEnabled)
			{
				if(cortex.hasTorch() == false)
				{
					errorMessage = "Device does not have flash light!";
					return -905;
				}
			}
			cortex.setTorch(flashEnabled);
		}
		else if(code == 4)
		{
			// Value 2 selects fixed and 3 far focus, anything else auto; the mode must appear in
			// the decoder's supported list and setFocus must succeed.
			com.quasavex.camera.FocusMode m = (intValue == 2) ? com.quasavex.camera.FocusMode.Focus_Fix : ((intValue == 3) ? com.quasavex.camera.FocusMode.Focus_Far : com.quasavex.camera.FocusMode.Focus_Auto);
		 	boolean supported = false;
			for(com.quasavex.camera.FocusMode f : cortex.getSupportedFocusModes())
			{
				if(f == m)
				{
					supported = true;
					break;
				}
			}
			if(supported == false)
			{
				errorMessage = "Device does not support specified focus mode!";
				return -905;
			}
			if(cortex.setFocus(m) == false)
			{
				errorMessage = "Error applying specified focus mode!";
				return -905;
			}
		}
		else if(code == 5)
		{
			continuousMode = (intValue == 1) ? true : false;
			cortex.setNativeFlag(continuousMode);
		}
		else if(code == 6)
		{
			// Value 3 selects running without a camera (null), 2 front and anything else back; a
			// real facing must appear in the supported camera types.
			com.quasavex.camera.CameraFacing f = (intValue == 3) ? null : ((intValue == 2) ? com.quasavex.camera.CameraFacing.FrontFacing : com.quasavex.camera.CameraFacing.BackFacing);

			if(f != null)
			{
				boolean supported = false;
				for(com.quasavex.camera.CameraFacing f2 : cortex.getSupportedCameraTypes())
				{
					if(f2 == f)
					{
						supported = true;
						break;
					}
				}

				if(supported == false)
				{
					errorMessage = "Device does not support specified camera facing!";
					return -905;
				}
			}


			// Switching between camera and no camera rebuilds the decoder through z and o with
			// defaultSettings false, so stored settings are reapplied; rebuilding discards all
			// preview dialogs.
			if(f == null)
			{
				//turn facing off
				if(cameraFacing != null)
				{
					//reinitialize without camera
					z();
					int retval = o(context, licenseKey, licenseCode, false, true);
					if(retval != 0)
						return retval;
				}

			}
			else
			{
				//turn facing on

				if(cameraFacing == null)
				{
					//reinitialize with camera
					z();
					int retval = o(context, licenseKey, licenseCode, false, false);
					if(retval != 0)
						return retval;
				}


				if(cortex.setCameraType(f) == false)
				{
					errorMessage = "Error applying specified camera facing!";
					return -905;
				}

			}

			cameraFacing = f;
		}
		else if(code == 7)
		{

            // Zoom 1 turns zoom off without the support check; any other value needs zoom support
            // and is passed to setZoom and stored.
            float zoom = CUtil.stringToFloat(value);

			if(zoom == 1)
			{
				cortex.setZoom(false, 1);
				zoomFactor = zoom;
			}
			else
			{
				if(cortex.isZoomSupported() == false)
				{
					errorMessage = "Device does not support zoom!";
					return -905;
				}

				cortex.setZoom(true, zoom);
				zoomFactor = zoom;

				if(zoom > cortex.getMaxZoom())
				{
					errorMessage = "Max zoom is " + CUtil.DoubleToString(cortex.getMaxZoom(), 12, 3, true) + "X !";
					return -905;
				}
			}
		}
		else if(code == 8)
		{
			// Values 1 to 4 pick a resolution, 5 and 6 are refused with -905, and any other value
			// falls back to 1920x1080; the pick must then match a size in the supported list.
			com.quasavex.camera.Resolution f =
				(intValue == 1) ? com.quasavex.camera.Resolution.Resolution_640x480 :
				((intValue == 2) ? com.quasavex.camera.Resolution.Resolution_1280x720 :
				((intValue == 3) ? com.quasavex.camera.Resolution.Resolution_1920x1080 :
				((intValue == 4) ? com.quasavex.camera.Resolution.Resolution_3840x2160 :
				((intValue == 5 || intValue == 6) ? null :
				 com.quasavex.camera.Resolution.Resolution_1920x1080))));
			if(f == null)
			{
				errorMessage = "Device does not support resolution!";
				return -905;
			}

			boolean supported = false;
			for(com.quasavex.util.Dimensions d : cortex.getSupportedCameraResolutions())
			{
				if((f == com.quasavex.camera.Resolution.Resolution_640x480 && d.width == 640 && d.height == 480) ||
					(f == com.quasavex.camera.Resolution.Resolution_1280x720 && d.width == 1280 && d.height == 720) ||
					(f == com.quasavex.camera.Resolution.Resolution_1920x1080 && d.width == 1920 && d.height == 1080) ||
					(f == com.quasavex.camera.Resolution.Resolution_3840x2160 && d.width == 3840 && d.height == 2160))
				{
					supported = true;
					break;
				}
			}
			if(supported == false)
			{
				errorMessage = "Device does not support specified resolution!";
				return -905;
			}
			cortex.setDecoderResolution(f);
		}
		else if(code == 9)
		{
			// Unrecognised values fall back to security level 0.
			com.quasavex.decoder.SharedDecoder.SecurityLevel f =
				(intValue == 1) ? com.quasavex.decoder.SharedDecoder.SecurityLevel.CD_DecoderSecurityLevel1 :
				((intValue == 2) ? com.quasavex.decoder.SharedDecoder.SecurityLevel.CD_DecoderSecurityLevel2 :
				((intValue == 3) ? com.quasavex.decoder.SharedDecoder.SecurityLevel.CD_DecoderSecurityLevel3 :
				((intValue == 11) ? com.quasavex.decoder.SharedDecoder.SecurityLevel.CD_DecoderSecurityLevel11 :
				((intValue == 12) ? com.quasavex.decoder.SharedDecoder.SecurityLevel.CD_DecoderSecurityLevel12 :
				((intValue == 21) ? com.quasavex.decoder.SharedDecoder.SecurityLevel.CD_DecoderSecurityLevel21 :
				 com.quasavex.decoder.SharedDecoder.SecurityLevel.CD_DecoderSecurityLevel0)))));
			cortex.setSecurityLevel(f);
		}
		else if(code == 10)
		{
			com.quasavex.decoder.SharedDecoder.DpmMode f =
					(intValue == 1) ? com.quasavex.decoder.SharedDecoder.DpmMode.CD_DPM_DarkOnLight :
							((intValue == 2) ? com.quasavex.decoder.SharedDecoder.DpmMode.CD_DPM_LightOnDark :
									((intValue == 3) ? com.quasavex.decoder.SharedDecoder.DpmMode.CD_DPM_LaserChemEtch :
											 com.quasavex.decoder.SharedDecoder.DpmMode.CD_DPM_Disabled));
			cortex.setDpmMode(f);
		}
		else if(code == 11)
		{
			// Values below 1 are raised to 1, values above 20 are refused, so 0 sets one decode
			// thread and 21 returns -905.
			int n = intValue;
			if(n < 1)
				n = 1;

			if(n > 20)
			{
				errorMessage = "Maximum number of simultaneous barcodes is 20!";
				return -905;
			}

			cortex.setDecodeThreads(n);
			maxSymbols = n;
		}
		else if(code == 12)
		{
			//1:enable (default), 2:disable
			multipleResultsEnabled = (intValue == 2) ? false : true;
			cortex.setFastDecode(multipleResultsEnabled);
		}
		else if(code == 13)
		{
			// The separator is stored even if empty, then replaced by "\r", so it is never empty.
			separator = value;
			if(separator.length() == 0)
			{
				separator = "\r";
			}
		}
		else if(code == 14)
		{
			//0: both focus modes off, 1 and 2: enable one of the two modes

			if(intValue == 0)
			{
				cortex.setAutoRefocus(false);
				cortex.setRepeatAutoFocus(false);
			}
			else if(intValue == 1)
			{
				cortex.setAutoRefocus(false);
				cortex.setRepeatAutoFocus(true);
			}
			else if(intValue == 2)
			{
				cortex.setRepeatAutoFocus(false);
				cortex.setAutoRefocus(true);
			}

		}
	

		return 0;
	}


	//wait up to timeout ms for a scan event to happen. Once scan happens, return any result from scan.
	public int q(StringHolder data, StringHolder symType, BoolRef ifLast, int timeout)
	{

		// q blocks the caller for up to timeout ms until the decode callback delivers a result,
		// then returns it in data and symType. It returns -903 on timeout, -915 on an exception,
		// and afterwards restores any asynchronous scan that was running before the call.
		if(cortex == null)
		{
			errorMessage = "Cortex library not initialized!";
			return -912;
		}


		if(previewActive == false)
		{
			errorMessage = "Camera is not active!\r\nCall CortexScanSetCameraPreview() first.";
			return -912;
		}


		// A timeout of 0 means 10000 ms.
		if(timeout == 0)
			timeout = 10000;


		boolean previousScanActive = false;

		//start looking for scanned barcode
		try
		{

			// A fresh lock and flag per call, created before waitingForScan is set, so a callback
			// from this call uses the objects this call waits on.
			scanLock = new Object();
			scanResultReady = new AtomicBoolean(false);
			waitingForScan = true;

			// The previous scan flag is saved because the callback clears it and stops decoding;
			// it is restored when q finishes.
			if (entries.size() > 0)
			{
				DialogEntry lastEntry = entries.get(entries.size() - 1);
				previousScanActive = lastEntry.scanActive;
				lastEntry.scanActive = true;
			}

			// Decoding is started even if an asynchronous scan already runs; with waitingForScan
			// set the result goes to q instead of the script.
			cortex.startDecoding();


			synchronized(scanLock)
			{
				
				try
				{
					// The flag is checked under the lock before waiting, so a result that arrived
					// before this point is not missed.
					if (scanResultReady.get() == false)
						scanLock.wait(timeout);
				} catch (Exception ex)
						{
						}
				

				// The flag is tested again after waking, so a wait that ends without a result is
				// treated as a timeout.
				if (scanResultReady.get() == false)
				{
				 	waitingForScan = false;
					errorMessage = "Timeout waiting for scan!";


					// Decoding is stopped only if no asynchronous scan was running before;
					// otherwise it keeps running for the script.
					if(previousScanActive == false)
					{
						//something went wrong, or the scan timed out
						try
						{

							cortex.stopDecoding();
						}
						catch(Exception ex)
						{

						}
					}

					if(entries.size() > 0)
					{
						entries.get(entries.size() - 1).scanActive = previousScanActive;
					}


					return -903;//timeout
				}
			}

			// ifLast is set from whether the type string contains the separator, which happens for
			// a joined multi-result type list.
			data.value = scanResult;
			symType.value = scanResultTypes;

			ifLast.value = (symType.value.contains(separator)) ? true : false;

			waitingForScan = false;

		}
		catch (Exception ex)
		{

			waitingForScan = false;

			errorMessage = CUtil.getExceptionMessage(ex);
			return -915;
		}


		try
		{

			// The callback stopped decoding when it delivered the result, so a scan that was
			// active before q is restarted here.
			if(entries.size() > 0)
			{
				entries.get(entries.size() - 1).scanActive = previousScanActive;
			}

			//scanning was stopped by the result callback, restore state
			if(previousScanActive)
			{

				//resume scanning
				cortex.startDecoding();
			}
		}
		catch(Exception ex)
		{
		}


		return 0;
	}






	//scan a jpeg or png image file on the device
	public int p(String imgFileName, StringHolder textOut, IntHolder decodedCode)
	{

		// Decodes one image file instead of the camera stream: the bitmap is converted to an 8-bit
		// grayscale buffer and passed to decodeBytes. Returns 0 whether or not a barcode was
		// found; textOut and decodedCode change only when a result comes back.
		if(cortex == null)
		{
			errorMessage = "Cortex library not initialized!";
			return -912;
		}



		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inScaled = false;

		Bitmap bmp = null;

		//load the image
		bmp = BitmapFactory.decodeFile(imgFileName);
		// decodeFile gives null when the file cannot be read or decoded as an image, reported as
		// -915.
		if(bmp == null)
		{
			errorMessage = "Error loading image file!";
			return -915;
		}

		//extract main color information to a grayscale byte array

		int width =  bmp.getWidth();
		int height = bmp.getHeight();
		int[] pixels = new int[width*height];

		
		byte[] grayscale = new byte[pixels.length];

		ByteArrayOutputStream array = new ByteArrayOutputStream();
		int rowBytes = bmp.getRowBytes();
		int rowPixels = bmp.getHeight();
		bmp.getPixels(pixels,0,width,0,0,width,height);

		int pixels_ = width * height - 1;

	     for (int i=0; i < pixels_; i++)
		 {
	    	 // Luma is a weighted sum of red, green and blue with weights 306, 601 and 117 that
	    	 // add up to 1024, so the shift by 10 divides by 1024: pure white (255,255,255) gives
	    	 // 255*1024 >> 10 = 255.
	    	 grayscale[i] = (byte) (((pixels[i] >> 16 & 0xFF) * 306 +
	                ((pixels[i] >> 8) & 0xFF) * 601 +
	                (pixels[i] & 0xFF) * 117)
	                >> 10);
	     }

	     Log.d("KALIPSO", "Cortex Start");

		//scan the bar code
		 com.quasavex.util.DecodeResult2 res = cortex.decodeBytes(grayscale, width, height);
		 // A null result leaves both outputs unchanged.
		 if (res != null)
		 {
			 Log.d("KALIPSO", "Cortex Result:" + res.text);
			 textOut.value = res.text;
			 decodedCode.value = 0;
		 }
		
		 return 0;
	}
	
	
	/**
	 * Maps decoder barcode types to the numeric symbology codes used by y, r and the script, so a
	 * scanned EAN-13 reports 1, the same code that enables it.
	 */
	private int symbologyCode(com.quasavex.symbology.BarcodeType code)
	{
		switch(code)
		{
	        case SymbologyType_EAN8: 					return 2;
	        case SymbologyType_UPCE: 					return 4;
	        case SymbologyType_Plessy: 					return 22;
	        case SymbologyType_Straight2of5: 			return 16;
	        case SymbologyType_Matrix2of5: 				return 17;
	        case SymbologyType_EAN13: 					return 1;
	        case SymbologyType_UPCA: 					return 3;
	        case SymbologyType_Code39: 					return 13;
	        case SymbologyType_MSIPlessy: 				return 21;
	        case SymbologyType_Trioptic: 				return 71;
	        case SymbologyType_Codabar: 				return 19;
	        case SymbologyType_MC: 						return 42;
	        case SymbologyType_QR: 						return 41;
	        case SymbologyType_Aztec: 					return 74;
	        case SymbologyType_Code128: 				return 23;
	        case SymbologyType_Code11: 					return 26;
	        case SymbologyType_Code32: 					return 103;
	        case SymbologyType_Code93: 					return 25;
	        case SymbologyType_DataMatrix: 				return 40;
	        case SymbologyType_Telepen: 				return 27;
	        case SymbologyType_Interleaved2of5: 		return 15;
	        case SymbologyType_MPDF: 					return 36;
	        case SymbologyType_PDF417: 					return 33;
	        case SymbologyType_Code49: 					return 28;
	        case SymbologyType_Codr16k: 				return 24;
	        case SymbologyType_DataBarExpanded: 		return 39;
	        case SymbologyType_DataBarLimited: 			return 38;
	        case SymbologyType_DataBarStacked: 			return 37;
	        case SymbologyType_CodablockF: 				return 31;
	        case SymbologyType_USPSPostnet: 			return 61;
	        case SymbologyType_USPSPlanet: 				return 62;
	        case SymbologyType_AustraliaPost: 			return 65;
	        case SymbologyType_USPSIntelligentMail: 	return 79;
	        case SymbologyType_CanadaPost: 				return 64;
	        case SymbologyType_DutchPost: 				return 67;
	        case SymbologyType_RoyalMail: 				return 106;
	        case SymbologyType_JapanMail: 				return 66;
	        case SymbologyType_KoreaPost: 				return 69;
	        case SymbologyType_QRMicro: 				return 107;
	        case SymbologyType_IATA2of5: 				return 101;
			case SymbologyType_DataBarStacked_CCA:		return 43;
			case SymbologyType_DataBarStacked_CCB:		return 51;
			case SymbologyType_DataBarLimited_CCA:		return 44;
			case SymbologyType_DataBarLimited_CCB:		return 52;
			case SymbologyType_DataBarExpanded_CCA:		return 45;
			case SymbologyType_DataBarExpanded_CCB:		return 53;
			case SymbologyType_Code128_CCA:				return 46;
			case SymbologyType_Code128_CCB:				return 54;
			case SymbologyType_Code128_CCC:				return 59;
			case SymbologyType_UPCA_CCA:				return 49;
			case SymbologyType_UPCA_CCB:				return 57;
			case SymbologyType_UPCE_CCA:				return 50;
			case SymbologyType_UPCE_CCB:				return 58;
			case SymbologyType_EAN8_CCA:				return 48;
			case SymbologyType_EAN8_CCB:				return 56;
			case SymbologyType_EAN13_CCA:				return 47;
			case SymbologyType_EAN13_CCB:				return 55;
	    	
	    	case SymbologyType_TLC39:					return 70;
	    	
	    	// Types without a fixed code are reported as their negated enum ordinal, so ordinal 60
	    	// becomes -60, keeping them apart from the positive codes.
	    	default: 
	    		//assign negative symbology code
	    		return -code.ordinal();
		}
		
	}




	

}
