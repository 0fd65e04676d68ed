package app.symbology;

import java.util.EventListener;

/**
 * A listener of a BarcodeReader: gets each scan the reader receives (on the service's thread).
 */
public interface CommandRequest extends EventListener
{
	/**
	 * Called once for each scan, on the service's thread, so any UI work must be posted elsewhere.
	 */
	public void onBarcodeEvent(BarcodeReadEvent event);
}
