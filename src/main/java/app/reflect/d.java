/*
 * Implements NavAppClient. The constructor parses the capabilities and settings JSON strings held
 * in NavApp into data-object proxies, which the getters return unchanged. createPosition builds
 * positions at SdkVersion.apiLevel through PositionFactory.
 */
package app.reflect;

import android.content.Context;
import app.nav.Capabilities;
import app.nav.Image;
import app.nav.NavApp;
import app.nav.NavAppClient;
import app.nav.NavListener;
import app.nav.Position;
import app.nav.SdkVersion;
import app.nav.Settings;
import d.g.shared.core.log.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of {@link NavAppClient}; {@link NavAppClient.Factory} loads it by name.
 */
public class d implements NavAppClient {

    private NullHandler nullHandler;
    private Image image;
    private Capabilities capabilities;
    private Settings settings;

    /**
     * Connects to the navigation app: its capabilities and settings are data objects over the
     * JSON it sends.
     */
    public d(Context context, NavListener listener) throws JSONException {
        nullHandler = new NullHandler();
        // Malformed JSON text throws JSONException here; when the object is created through
        // NavAppClient.Factory, that exception arrives wrapped in InvocationTargetException.
        capabilities = (Capabilities) new DataObjectInvocationHandler(Capabilities.class, new JSONObject(NavApp.capabilities)).createProxy();
        settings = (Settings) new DataObjectInvocationHandler(Settings.class, new JSONObject(NavApp.settings)).createProxy();
    }

    @Override
    public Position createPosition(double latitude, double longitude) {
        // Reading SdkVersion.apiLevel here may trigger that class's reflective initialization on
        // first use.
        return PositionFactory.createPosition(latitude, longitude, SdkVersion.apiLevel);
    }

    @Override
    public Capabilities getCapabilities() {
        return capabilities;
    }

    @Override
    public Image getImage() {
        return image;
    }

    @Override
    public void close() {
        if (Logger.INFO) {
            Logger.info("NavAppClientImpl", "close");
        }
        // throwUnsupported throws NullPointerException, so after logging, close never returns
        // normally.
        nullHandler.throwUnsupported();
        throw null;
    }

    @Override
    public Settings getSettings() {
        return settings;
    }

}
