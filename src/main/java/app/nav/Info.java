package app.nav;

import app.reflect.DataMarker;

/**
 * A data object with attributes: its getters named getAttribute... read a value by its key
 * (ReflectionUtils.isAttributeGetter).
 */
public interface Info extends DataMarker
{
}
