package app.nav;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 *  Client interface towards the navigation application (NavApp). 
 *  This is the entry point for your application towards the navigation application.
 *  Use this interface to create positions and to access settings, capabilities and images. 
 */
public interface NavAppClient
{
    /**
     * Closes this connection with the navigation application.
     */
    public void close();
    
    /**
     * Get the device capabilities.
     * See {@link Capabilities} for full description of the available device capabilities.
     * 
     * @return the capabilities for the current device.
     */
    public Capabilities getCapabilities();
    
    /**
     * Get the settings from the NavApp.
     * See {@link Settings} for full description of the available settings.
     * 
     * @return the settings for the current navigation application.
     */
    public Settings getSettings();

    /**
     * Get the image manager.
     * See {@link Image} for full description of how to work with images.
     * 
     * @return the image manager.
     */
    public Image getImage();
    
    /**
     * Creates a position object for later submission to the navigation application.
     * 
     * @param latitude  the latitude (in decimal degrees).
     * @param longitude the longitude (in decimal degrees).
     * @return {@link Position} object ready for submission to the navigation application.
     */
    public Position createPosition(double latitude, double longitude);
     
    /**
     * Used to construct a new {@link NavAppClient} object.
     */
    public static class Factory {
        
        /* Used for looking up the constructor of the 
         * implementing class
         */
        private static final Class<?>[] constructorParams = new Class<?>[]{
            android.content.Context.class,
            app.nav.NavListener.class
        };
        
        /**
         * @param c          Context (normally in the {@link android.app.Activity})
         * @param listener   The listener for NavApp events
         *  
         * @return The object implementing {@link NavAppClient}
         */
         public static <T extends NavAppClient> T create(Context c, NavListener listener)
         {
             // Both arguments are checked before any reflection, so a null fails here with
             // IllegalArgumentException rather than inside the implementation's constructor.
             if (c == null) {
                 throw new IllegalArgumentException("Context is null");
             }
             {
                 if (listener == null) {
                     throw new IllegalArgumentException("Listener is null");
                 }
             }
             try {
                 // The implementation is loaded by name at run time. It must have a public
                 // constructor taking exactly (Context, NavListener), matching constructorParams.
                 Class<?> c1 = Class.forName("app.reflect.d");
                 Constructor<?> constructor = c1.getConstructor(constructorParams);
                 // Unchecked cast: T is whatever the caller assigns to. A mismatch shows up as
                 // ClassCastException at the call site, not here.
                 T p = (T) constructor.newInstance(new Object[]{c, listener});
                 return p;
             } catch (ClassNotFoundException e) {
                 throw new RuntimeException("Can't find an implementation for the NavAppClient interface", e);
             } catch (NoSuchMethodException e) {
                 throw new RuntimeException("Can't find a valid constuctor for the NavAppClient implementation", e);
             } catch (IllegalArgumentException e) {
                 // Raised by newInstance when the arguments do not fit the constructor's parameter
                 // types.
                 throw new RuntimeException("Invalid arguments for the NavAppClient - library mismatch?", e);
             } catch (InstantiationException e) {
                 throw new RuntimeException("Can't create the NavAppClient", e);
             } catch (IllegalAccessException e) {
                 throw new RuntimeException("Can't access NavAppClient constructor", e);
             } catch (InvocationTargetException e) {
                 // Wraps whatever the constructor threw; that exception is kept as the cause.
                 throw new RuntimeException("Failed creating the NavAppClient - is NavApp installed?", e);
             }
         }
    }
}
