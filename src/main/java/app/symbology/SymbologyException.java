package app.symbology;

/**
 * errorCode is not stored. Only the message is kept, and getMessage() returns null.
 */
public class SymbologyException extends RuntimeException {

	private String message;
	/**
	 * Initializing the error message with errorMessage.
	 */
	public SymbologyException(int errorCode, String errorMessage) 
	{
		// errorCode is dropped and super() gets no text, so only getErrorMessage returns it.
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
