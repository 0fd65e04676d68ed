package com.milerel.kclientlibv50;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;

import com.milerel.external.kclientv50.KExternalEventsHandler;
import com.milerel.external.kclientv50.KExternalEventsInterfaceI;
import com.milerel.external.kclientv50.KExternalRfidTagInformation;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

public class ExternalEventsListener implements KExternalEventsInterfaceI
{
	// Variables
	//----------------------------------------------------------------
	String tagIdField;
	String rssiField;
	String scaledRssiField;
	String frequencyField;
	String antennaIdField;
	String readValueField;
	String userDataField;

	//----------------------------------------------------------------
	public ExternalEventsListener()
	{
		this.tagIdField = "";
		this.rssiField = "";
		this.scaledRssiField = "";
		this.frequencyField = "";
		this.antennaIdField = "";
		this.readValueField = "";
		this.userDataField = "";
	}

	//----------------------------------------------------------------
	private void dispatchToForm(final CMyFormDlg theForm, final String valuesToLoad[])
	{
		// Each dispatch builds its own variable set, so the queued X27 event never shares state
		// with other dispatches.
		final TempVars aTvx = new TempVars();
		aTvx.errorState = null;

		// Loads all form variables (1 - untyped, 2 - string)
		aTvx.subProjectPrefix = theForm.tablePrefix;

		VariableList estaticas = new VariableList(null);
		StringVariableList str_estaticas = new StringVariableList(null);

		CDadosCarregados.loadProjectVariables(aTvx.subProjectPrefix, estaticas, str_estaticas);

		aTvx.variaveisProject = estaticas.value;
		aTvx.variaveisStringProject = str_estaticas.values;

		// Sets the array values received...
		for(int t=0; t<100; t++)
		{
			// A value exists?
			if(valuesToLoad != null && valuesToLoad.length > t)
			{
				// The first 100 variable slots are filled. Missing or null input leaves a slot as
				// an empty string, and values past 100 are dropped.
				aTvx.m_variaveis[t] = valuesToLoad[t];
			}
			else
			{
				// Sets value to empty...
				aTvx.m_variaveis[t] = "";
			}

			// Marks the value as a string
			aTvx.m_variaveisString[t] = true;
		}

		// The event runs on the form's UI handler, because listener methods can be called from
		// other threads.
		CUtil.runOnUiThread(true, theForm.uiHandler, new UiAction() { public void run()
		{
			ActionDialog masterAction = new ActionDialog(new Handler(), theForm);
			masterAction.runEvent(theForm.formId, -2, "X27", aTvx);
		}});
	}

	// Adds listener to the system
	//----------------------------------------------------------------
	public boolean AddOnAppEventListener(KExternalEventsHandler eventsListener)
	{
		// The contains check stops the same handler from being registered twice; false means it
		// was already registered.
		if(CDadosCarregados.eventHandlers.contains(eventsListener) == false)
		{
			CDadosCarregados.eventHandlers.add(eventsListener);
			return true;
		}
		else return false;
	}

	// New barcode scanned
	//----------------------------------------------------------------
	public void BarcodeScanned(String scanValue, int symbolType, String sourceDevice)
	{
		// Forwards the event...
		CDadosCarregados.topForm.showTargetDialog(
			CDadosCarregados.scanTargetName, scanValue, CDadosCarregados.scanTargetValue, CUtil.intToString(symbolType), false, "", sourceDevice
		);
	}

	// Notifies listener form
	//----------------------------------------------------------------
	public boolean NotifyAllForms(String valuesToLoad[])
	{
		// No active form?
		if(CDadosCarregados.topForm == null) return false;

		// Notifies all REFRESH2 forms...
		CMyFormDlg currentForm = CDadosCarregados.topForm;
		// The walk goes from the top form through each parentForm link and notifies every REFRESH2
		// form on the way, not only the first one.
		boolean formsAlerted = false;
		while(currentForm != null)
		{
			// Notifies, if it's the case...
			if(currentForm.autoRefresh2 == true)
			{
				this.dispatchToForm(currentForm, valuesToLoad);
				formsAlerted = true;
			}

			// Gets parent form
			currentForm = currentForm.parentForm;
		}

		// Finished...
		return formsAlerted;
	}

	// Notifies first form
	//----------------------------------------------------------------
	public boolean NotifyFirstForm(String[] valuesToLoad)
	{
		// No first form?
		if(CDadosCarregados.firstForm == null) return false;

		// First form is REFRESH2 type?
		if(CDadosCarregados.firstForm.autoRefresh2) this.dispatchToForm(CDadosCarregados.firstForm, valuesToLoad);
		else return false;
		return true;
	}

	// Notifies top form
	//----------------------------------------------------------------
	public boolean NotifyTopForm(String[] valuesToLoad)
	{
		// No top form?
		if(CDadosCarregados.topForm == null) return false;

		// Top form is REFRESH2 type?
		if(CDadosCarregados.topForm.autoRefresh2) this.dispatchToForm(CDadosCarregados.topForm, valuesToLoad);
		else return false;
		return true;
	}

	// Notifies top form when it's REFRESH2, first form if not
	//----------------------------------------------------------------
	public boolean NotifyTopOrFirstForm(String[] valuesToLoad)
	{
		// No top or first form?
		CMyFormDlg targetForm = (CDadosCarregados.topForm == null ? CDadosCarregados.firstForm : (CDadosCarregados.topForm.autoRefresh2 ? CDadosCarregados.topForm : CDadosCarregados.firstForm));
		// The top form is used if it is REFRESH2. Otherwise the first form is used, and it must
		// also be REFRESH2 or nothing is sent.
		if(targetForm == null) return false;

		// Target form is REFRESH2 type?
		if(targetForm.autoRefresh2) this.dispatchToForm(targetForm, valuesToLoad);
		else return false;
		return true;
	}

	// Notifies the toppest form that has X27 events
	//----------------------------------------------------------------
	public boolean NotifyToppestFormWithEvent(String[] valuesToLoad)
	{
		// Locates the first REFRESH2 form in the list...
		CMyFormDlg currentForm = CDadosCarregados.topForm;
		// The walk stops at the first REFRESH2 form found from the top, so the check below only
		// fails when no form in the chain qualifies.
		while(currentForm != null && currentForm.autoRefresh2 == false)
		{
			// Gets parent form
			currentForm = currentForm.parentForm;
		}

		// No toppest form?
		if(currentForm == null) return false;

		// Toppest form is REFRESH2 type?
		if(currentForm.autoRefresh2) this.dispatchToForm(currentForm, valuesToLoad);
		else return false;
		return true;
	}

	// Removes listener from system
	//----------------------------------------------------------------
	public boolean RemoveOnAppEventListener(KExternalEventsHandler eventsListener)
	{
		if(CDadosCarregados.eventHandlers.contains(eventsListener) == true)
		{
			CDadosCarregados.eventHandlers.remove(eventsListener);
			return true;
		}
		else return false;
	}

	// Requests Android permission
	//----------------------------------------------------------------
	public boolean RequestAndroidPermission(String androidPermissionToRequest)
	{
		// Requests Android permission
		return CDadosCarregados.topForm.ensurePermission(androidPermissionToRequest);
	}

	// RFID tag found
	//----------------------------------------------------------------
	public void RfidTagFound(KExternalRfidTagInformation tagInformation)
	{
		// Assigns values to targets...
		CDadosCarregados.topForm.setTargetsBatch(
			this.tagIdField, tagInformation.tagID, this.rssiField, tagInformation.rssi, this.scaledRssiField,
			tagInformation.scaledRssi, this.frequencyField, tagInformation.frequency, this.antennaIdField,
			tagInformation.antennaID, this.readValueField, tagInformation.readValue, this.userDataField,
			tagInformation.userData
		);
	}

	// Scanner trigger pressed
	//----------------------------------------------------------------
	public void ScannerTriggerPressed()
	{
		// Form handles the trigger-pressed event?
		CMyFormDlg topForm = CDadosCarregados.topForm;
		// Unlike the Notify methods, the trigger handlers do not check topForm for null.
		if(topForm.flagS9 == true)
		{
			ActionDialog masterAction = new ActionDialog(topForm.uiHandler, topForm);
			masterAction.blocking = false;
			masterAction.runEvent(topForm.formId, -2, "S_(9)");
		}
	}

	// Scanner trigger released
	//----------------------------------------------------------------
	public void ScannerTriggerReleased()
	{
		// Form handles the trigger-released event?
		CMyFormDlg topForm = CDadosCarregados.topForm;
		if(topForm.flagS11 == true)
		{
			ActionDialog masterAction = new ActionDialog(topForm.uiHandler, topForm);
			masterAction.blocking = false;
			masterAction.runEvent(topForm.formId, -2, "S_(10)");
		}
	}

	// Loader
	//----------------------------------------------------------------
	/**
	 * Loads plug-in class `className` from `source`, the name of an installed package or the path
	 * of an apk, jar or dex file, and constructs it with (Context, KExternalEventsInterfaceI): a
	 * context that serves the plug-in's own resources (AssetPathContext) and the app's listener.
	 * The app's classes, the plug-in API among them, come first (ParentFirstClassLoader).
	 * "" when loaded, else the error's text.
	 */
	static String loadPlugin(CMyFormDlg form, String source, String className)
	{
		try
		{
			String path = source;
			String libraries = null;
			if (!new File(source).isFile())
			{
				ApplicationInfo info = form.getPackageManager().getApplicationInfo(source, 0);
				path = info.sourceDir;
				libraries = info.nativeLibraryDir;
			}
			ClassLoader app = form.getClassLoader();
			ParentFirstClassLoader loader = new ParentFirstClassLoader(path, form.getCodeCacheDir().getPath(), libraries, app.getParent(), app);
			Class<?> plugin = loader.loadClass(className);
			plugin.getConstructor(Context.class, KExternalEventsInterfaceI.class).newInstance(new AssetPathContext(form, path), CDadosCarregados.externalEvents);
			return "";
		}
		catch (InvocationTargetException e)
		{
			return CUtil.getExceptionMessage(e.getCause() instanceof Exception ? (Exception)e.getCause() : e);
		}
		catch (Exception e)
		{
			return CUtil.getExceptionMessage(e);
		}
	}
}
