package app.nav;

import app.reflect.DataMarker;

/**
 * The device capabilities that the navigation application (NavApp) reports, a data object
 * backed by the JSON it sends ({@link NavAppClient#getCapabilities()}).
 */
public interface Capabilities extends DataMarker
{
}
