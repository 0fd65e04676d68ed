package app.nav;

/**
 * The image manager of the navigation application ({@link NavAppClient#getImage()}).
 */
public interface Image
{
}
