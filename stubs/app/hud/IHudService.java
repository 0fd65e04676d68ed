package app.hud;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the Six15 HUD service's binder interface (com.six15.hudservice.IHudService, not
 * served), with the members the app's HudConnection calls. The service is reached in its own
 * process on a device; here its binder is the stand-in HudService.
 */
public interface IHudService extends IInterface
{
	abstract class Stub extends Binder implements IHudService
	{
		static final String DESCRIPTOR = "com.six15.hudservice.IHudService";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The service behind a binder that the service's bind handed over; null for none.
		 */
		public static IHudService asInterface(IBinder obj)
		{
			// A binder of another process gives null here, where an AIDL-made stub returns a
			// proxy.
			return obj == null ? null : (IHudService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}

	/**
	 * The HUD's events and images go to callback from now on.
	 */
	void registerCallback(HudServiceCallback callback);

	void unregisterCallback(HudServiceCallback callback);

	/**
	 * The size of the HUD's display in pixels.
	 */
	int getDisplayWidth();

	int getDisplayHeight();

	/**
	 * Shows a JPEG frame on the HUD.
	 */
	void sendJpeg(HudJpeg jpeg);
}
