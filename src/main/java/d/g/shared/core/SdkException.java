package d.g.shared.core;

/**
 * An error of the NavApp SDK's data objects.
 */
public class SdkException extends RuntimeException
{
    /**
     * Unchecked, so the data objects can throw it without declaring it.
     */
    public SdkException(String message)
    {
        super(message);
    }

    public SdkException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
