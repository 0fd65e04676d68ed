package com.milerel.external.kclientv50;

/**
 * What an external plug-in calls on the app: it hands the forms barcodes, RFID tags, the
 * scanner trigger, permission requests and X27 refresh events (values: the event's variables
 * TVAR(0..99)), and registers its handlers. The app gives a plug-in this interface when it loads
 * it (ExternalEventsListener).
 */
public interface KExternalEventsInterfaceI
{
	/**
	 * The app keeps the handler in CDadosCarregados.eventHandlers until RemoveOnAppEventListener
	 * is called with it.
	 */
	boolean AddOnAppEventListener(KExternalEventsHandler eventsListener);
	boolean RemoveOnAppEventListener(KExternalEventsHandler eventsListener);
	void BarcodeScanned(String scanValue, int symbolType, String sourceDevice);
	void RfidTagFound(KExternalRfidTagInformation tagInformation);
	void ScannerTriggerPressed();
	void ScannerTriggerReleased();
	boolean RequestAndroidPermission(String androidPermissionToRequest);
	/**
	 * Entry i of valuesToLoad becomes TVAR(i) of the refresh event, for i in 0..99.
	 */
	boolean NotifyAllForms(String[] valuesToLoad);
	boolean NotifyFirstForm(String[] valuesToLoad);
	boolean NotifyTopForm(String[] valuesToLoad);
	boolean NotifyTopOrFirstForm(String[] valuesToLoad);
	boolean NotifyToppestFormWithEvent(String[] valuesToLoad);
}
