/*
 * Carries one decoded scan from a BarcodeReader to its listeners, with the reader as the event
 * source. Of the eight strings the constructor receives from the service event, only the barcode
 * data and symbology id are kept; the rest are only passed to BoolHolder.log.
 */
package app.symbology;

public class BarcodeReadEvent extends java.util.EventObject {
	
	private static String TAG = "BarcodeReadEvent";
	
	private String barcode = null;

	private String symbolId = null;

	public BarcodeReadEvent(BarcodeReader source, String strDeviceId, String strBarcode, String strSymbId, String strSymbName,
			String strUdsi, String strAim, String strCodeMark, String strTimestamp  ) {
		
		super(source);
		
		BoolHolder.log(TAG, "Enter BarcodeReadEvent");
		
		BoolHolder.log(TAG, "strDeviceId = " + strDeviceId);
		BoolHolder.log(TAG, "strBarcode = " + strBarcode);
		BoolHolder.log(TAG, "strSymbId = " + strSymbId);
		BoolHolder.log(TAG, "strSymbName = " + strSymbName);
		BoolHolder.log(TAG, "strUdsi = " + strUdsi);
		BoolHolder.log(TAG, "strAim = " + strAim);
		BoolHolder.log(TAG, "strCodeMark = " + strCodeMark);
		BoolHolder.log(TAG, "strTimestamp = " + strTimestamp);

		barcode = strBarcode;
		symbolId = strSymbId;
		
		BoolHolder.log(TAG, "Exit BarcodeReadEvent");
	}

	public String getBarcode() {
		return barcode;
	}
	
	public String getSymbolId() {
		return symbolId;
	}
}
