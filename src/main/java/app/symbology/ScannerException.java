/*
 * Declares a checked exception whose constructor takes an integer code and message.
 */
package app.symbology;

public class ScannerException extends java.lang.Exception{

	public ScannerException (int errCode, java.lang.String message){
	}
}
