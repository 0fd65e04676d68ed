package app.reflect;

import app.nav.Position;

/**
 * Creates a Proxy that implements the public Position at the specified apiLevel.
 */
public class PositionFactory {

    /**
     * Creates a Position with the specified latitude, longitude, and created at apiLevel.
     *
     * @param latitude the latitude (in decimal degrees)
     * @param longitude the longitude (in decimal degrees)
     * @param apiLevel the API level of the created object
     * @return Position
     */
    static Position createPosition(double latitude, double longitude, int apiLevel) {
        // Values are stored under their getter names, which hasMethod checks against Position's
        // declared methods. Renaming getLatitude or getLongitude makes these calls throw.
        DataObjectInvocationHandler handler = new DataObjectInvocationHandler(Position.class, apiLevel);
        // The double is autoboxed to Double before being stored.
        handler.setValue("getLatitude", latitude);
        handler.setValue("getLongitude", longitude);
        return (Position) handler.createProxy();
    }

}
