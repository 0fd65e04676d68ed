package app.nav;

import app.reflect.DataMarker;

/**
 * The settings of the navigation application (NavApp), a data object backed by the JSON it
 * sends ({@link NavAppClient#getSettings()}).
 */
public interface Settings extends DataMarker
{
}
