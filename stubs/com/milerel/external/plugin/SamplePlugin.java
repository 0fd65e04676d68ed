package com.milerel.external.plugin;

// Stand-in for an external plug-in of the app's own plug-in API (com.milerel.external.kclientv50):
// a vendor's add-on, shipped as its own package or dex file, that the app loads by class name
// (action 210) and constructs with (Context, KExternalEventsInterfaceI). It registers itself as a
// handler, as a plug-in does. A run makes its device deliver input with the static methods: each
// forwards to the app through the interface it was given, as a plug-in does.

import android.content.Context;

import com.milerel.external.kclientv50.KExternalEventsHandler;
import com.milerel.external.kclientv50.KExternalEventsInterfaceI;
import com.milerel.external.kclientv50.KExternalRfidTagInformation;

public class SamplePlugin implements KExternalEventsHandler
{
	// the plug-in the app loaded last
	public static SamplePlugin loaded;

	public final Context context;
	final KExternalEventsInterfaceI app;

	public SamplePlugin(Context context, KExternalEventsInterfaceI app)
	{
		this.context = context;
		this.app = app;
		app.AddOnAppEventListener(this);
		loaded = this;
	}

	// the device read a barcode
	public static void scan(String code, int symbolType)
	{
		loaded.app.BarcodeScanned(code, symbolType, "SamplePlugin");
	}

	// the trigger key went down (true) or up
	public static void trigger(boolean down)
	{
		if (down) loaded.app.ScannerTriggerPressed();
		else loaded.app.ScannerTriggerReleased();
	}

	// the reader saw a tag
	public static void tag(String epc, int rssi, int antenna, String memory)
	{
		KExternalRfidTagInformation tag = new KExternalRfidTagInformation();
		tag.tagID = epc;
		tag.rssi = rssi;
		tag.scaledRssi = Math.max(0, Math.min(100, 2 * (rssi + 100)));
		tag.antennaID = antenna;
		tag.readValue = memory;
		loaded.app.RfidTagFound(tag);
	}

	// the device needs an Android permission: true when the app holds it
	public static boolean permission(String name)
	{
		return loaded.app.RequestAndroidPermission(name);
	}

	// new data on the device's side: the forms are told to refresh, with these values
	public static boolean refresh(String... values)
	{
		return loaded.app.NotifyAllForms(values);
	}
}
