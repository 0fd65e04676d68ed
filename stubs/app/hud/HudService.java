package app.hud;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Six15 HUD service and its head-up display (the device; not served). A run
 * hands its binder to the app's bind (Robolectric: setComponentNameAndServiceForBindService). The
 * display has the size given; each JPEG frame it is sent is decoded and kept as shown. Images of
 * the HUD (its camera, say) go back to each registered HudServiceCallback as the service's own
 * process would send them: as binder transactions (deliverJpeg, deliverImage).
 */
public class HudService extends IHudService.Stub
{
	final int width;
	final int height;
	final List<IBinder> callbacks = new ArrayList<IBinder>();
	// the frames shown, decoded, oldest first
	public final List<Bitmap> shown = new ArrayList<Bitmap>();

	public HudService(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	@Override
	public synchronized void registerCallback(HudServiceCallback callback)
	{
		callbacks.add(callback.asBinder());
	}

	@Override
	public synchronized void unregisterCallback(HudServiceCallback callback)
	{
		callbacks.remove(callback.asBinder());
	}

	@Override
	public int getDisplayWidth()
	{
		return width;
	}

	@Override
	public int getDisplayHeight()
	{
		return height;
	}

	/**
	 * A frame that is no JPEG is not shown.
	 */
	@Override
	public synchronized void sendJpeg(HudJpeg jpeg)
	{
		byte[] data = jpeg.data;
		if (data.length < 2 || (data[0] & 0xFF) != 0xFF || (data[1] & 0xFF) != 0xD8)
			return;
		Bitmap frame = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (frame != null)
			shown.add(frame);
	}

	/**
	 * The HUD sends a JPEG to the callbacks (onJpeg). False when there is none to send it to.
	 */
	public boolean deliverJpeg(byte[] jpeg) throws RemoteException
	{
		return deliver(HudServiceCallback.Stub.TRANSACTION_onJpeg, new HudJpeg(jpeg));
	}

	/**
	 * The HUD sends an image to the callbacks (onImage).
	 */
	public boolean deliverImage(Bitmap image) throws RemoteException
	{
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return deliver(HudServiceCallback.Stub.TRANSACTION_onImage, new HudImage(image.getWidth(), image.getHeight(), pixels));
	}

	// the callback's wire contract: its interface token, a presence flag, then the parcelable
	synchronized boolean deliver(int code, android.os.Parcelable value) throws RemoteException
	{
		for (IBinder callback : callbacks)
		{
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try
			{
				data.writeInterfaceToken("com.six15.hudservice.IHudServiceCallback");
				data.writeInt(1);
				value.writeToParcel(data, 0);
				callback.transact(code, data, reply, 0);
				reply.readException();
			}
			finally
			{
				reply.recycle();
				data.recycle();
			}
		}
		return !callbacks.isEmpty();
	}
}
