package com.milerel.kclientlibv50;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;

import app.symbology.AidcManager;
import app.symbology.BarcodeException;
import app.symbology.BarcodeReadEvent;
import app.symbology.BarcodeReader;
import app.symbology.CommandRequest;
import app.symbology.SymbologyException;
import app.symbology.SymbologySettings;

/**
 * Driver for the Intermec/Honeywell data collection service (the SDK in app.symbology). connect
 * binds the service; once it is bound, the one BarcodeReader opens and each of its scans goes to
 * the top form through showTargetDialog (target, targetValue as the script gave them). A
 * symbology is named by its SymbologySettings field, with the part of the wrappers that have
 * several flags after a dot: "code128", "code128.Gs1128", "eanUpc.Ean13" set and read
 * setEnabled / isEnabled, setGs1128Enabled / isGs1128Enabled, setEan13Enabled / isEan13Enabled.
 */
public class AidcScanner implements AidcManager.ConnectionListener, CommandRequest
{
	public String target = "";
	public String targetValue = "";
	// why the reader did not open ("" when it did, or before a connect)
	public String errorMessage = "";
	BarcodeReader reader;
	boolean bound;

	public void connect(Context context)
	{
		// Closing the old reader and unbinding first means a second connect never leaves two
		// bindings or an orphaned reader.
		disconnect();
		errorMessage = "";
		AidcManager.connectService(context, this);
		// Set as soon as the bind is requested, so disconnect unbinds even if onConnect never
		// arrived.
		bound = true;
	}

	public void disconnect()
	{
		if (reader != null)
			reader.close();
		reader = null;
		if (bound)
			AidcManager.disconnectService();
		bound = false;
	}

	@Override
	public void onConnect()
	{
		try
		{
			reader = new BarcodeReader();
			reader.addListener(this);
		}
		catch (BarcodeException e)
		{
			// The reader stays null, and symbology reports this text instead of the generic "not
			// connected".
			errorMessage = e.getErrorMessage();
		}
	}

	@Override
	public void onDisconnect()
	{
		// the service is gone, and with it the reader
		reader = null;
	}

	@Override
	public void onBarcodeEvent(BarcodeReadEvent event)
	{
		// Every scan goes to whichever form is on top, with the script's target and targetValue
		// and the scan's symbol id.
		CDadosCarregados.topForm.showTargetDialog(target, event.getBarcode(), targetValue, event.getSymbolId(), false, "", "");
	}

	/**
	 * Turns symbology name on or off. The error text, "" when none.
	 */
	public String setSymbologyEnabled(String name, boolean enabled)
	{
		return symbology(name, enabled, null);
	}

	/**
	 * Whether symbology name is on, into enabled ("1" / "0"). The error text, "" when none.
	 */
	public String isSymbologyEnabled(String name, StringHolder enabled)
	{
		return symbology(name, false, enabled);
	}

	/**
	 * Sets symbology name to enabled or, with answer, reads it into answer.
	 */
	String symbology(String name, boolean enabled, StringHolder answer)
	{
		if (reader == null)
			return errorMessage.equals("") ? "The scanner is not connected." : errorMessage;
		// Splits at the first dot only: "eanUpc.Ean13" gives field "eanUpc" and part "Ean13";
		// "code128" gives part "", so setEnabled / isEnabled.
		String[] parts = name.trim().split("\\.", 2);
		String part = parts.length > 1 ? parts[1] : "";
		try
		{
			Object wrapper = SymbologySettings.class.getField(parts[0]).get(reader.session);
			if (answer == null)
				wrapper.getClass().getMethod("set" + part + "Enabled", boolean.class).invoke(wrapper, enabled);
			else
				answer.value = (Boolean) wrapper.getClass().getMethod("is" + part + "Enabled").invoke(wrapper) ? "1" : "0";
			return "";
		}
		catch (InvocationTargetException e)
		{
			// the wrappers fail with SymbologyException
			if (e.getCause() instanceof SymbologyException)
				return ((SymbologyException) e.getCause()).getErrorMessage();
			// Any other failure inside a wrapper is not a settings error, so it is rethrown
			// unchecked.
			throw new IllegalStateException(e.getCause());
		}
		catch (ReflectiveOperationException e)
		{
			// This catch must stay after InvocationTargetException, which is also a
			// ReflectiveOperationException. A missing field, a missing method and denied access
			// all land here.
			return "Unknown symbology: " + name;
		}
	}
}
