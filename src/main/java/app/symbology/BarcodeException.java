package app.symbology;

/**
 * errorCode is not stored. Only the message is kept, and getMessage() returns null.
 */
public class BarcodeException extends Exception {

	private String message;
	/**
	 * Initializing the error message with errorMessage.
	 */
	public BarcodeException(int errorCode, String errorMessage) 
	{
		this.message = errorMessage;
	}

	/**
	 * Returns the error message.
	 */
	public String getErrorMessage() 
	{
		return message;
	}
}
