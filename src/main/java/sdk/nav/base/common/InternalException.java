package sdk.nav.base.common;

/**
 * An internal error of the NavApp SDK's reflection helpers.
 */
public class InternalException extends RuntimeException
{
    public InternalException(String message)
    {
        super(message);
    }

    public InternalException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * The message becomes the cause's toString, or null when cause is null.
     */
    public InternalException(Throwable cause)
    {
        super(cause);
    }
}
