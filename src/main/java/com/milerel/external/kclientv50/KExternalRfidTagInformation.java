package com.milerel.external.kclientv50;

/**
 * An RFID tag a plug-in's reader saw, handed to KExternalEventsInterfaceI.RfidTagFound.
 */
public class KExternalRfidTagInformation
{
	/**
	 * The text fields start as "", so a plug-in may leave them unset.
	 */
	public String tagID = "";
	public int rssi;
	public int scaledRssi;
	public int frequency;
	public int antennaID;
	public String readValue = "";
	public String userData = "";
}
