package app.nav;

/**
 * The listener for NavApp events, given to {@link NavAppClient.Factory#create}.
 */
public interface NavListener
{
}
