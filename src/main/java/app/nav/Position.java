package app.nav;

import app.reflect.DataMarker;

/**
 * With the {@link Position} it is possible to send information about an object of interest
 * to the navigation application (NavApp).
 *
 * Use the {@link NavAppClient#createPosition(double, double)} to create an instance of the {@link Position} class.
 * <p>The first two parameters, latitude and longitude, are needed for a position. 
 */
public interface Position extends DataMarker
{
    /**
     * Nested interfaces with no members, so they add no methods for a data proxy to handle.
     */
    public static interface PositionMarker { };

    public static interface PositionTag { };
    
    /**
     * Get latitude in decimal degrees (DD).
     */
    public abstract double getLatitude();

    /**
     * Get longitude in decimal degrees (DD).
     */
    public abstract double getLongitude();

}
