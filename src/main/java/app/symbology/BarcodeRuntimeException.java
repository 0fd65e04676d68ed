package app.symbology;

/**
 * errorCode is not stored. Only the message is kept, and getMessage() returns null.
 */
public class BarcodeRuntimeException extends RuntimeException {

	private String message;
	/**
	 * Initializing the error message with errorMessage.
	 */
	public BarcodeRuntimeException(int errorCode, String errorMessage) 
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
