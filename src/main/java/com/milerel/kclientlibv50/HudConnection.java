package com.milerel.kclientlibv50;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.symbol.zebrahud.HudVirtualDisplay;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import app.hud.HudImage;
import app.hud.HudJpeg;
import app.hud.HudServiceCallback;
import app.hud.IHudService;

/**
 * The app's side of the head-up display (the Six15 HUD service): binds the service, registers
 * itself as its HudServiceCallback and sizes HudVirtualDisplay to the HUD's display; sends a
 * form's page drawn by HudVirtualDisplay.createJpegFromView; saves each image the HUD sends back
 * (onImage, onJpeg) as a JPEG file in the app's files folder and stores the file's path at the
 * place the connecting action named, on the form that connected.
 */
class HudConnection extends HudServiceCallback.Stub implements ServiceConnection
{
	// the service's package is its binder descriptors' one
	static final ComponentName SERVICE = new ComponentName("com.six15.hudservice", "com.six15.hudservice.HudService");
	/**
	 * The file name is fixed, so each image from the HUD overwrites the last one.
	 */
	static final String IMAGE_FILE = "hud.jpg";

	// the connection of the last action 200, until action 202
	static HudConnection current;

	final CMyFormDlg owner;
	final String imagePlace;
	// null until the service is bound
	volatile IHudService service;

	HudConnection(CMyFormDlg owner, String imagePlace)
	{
		this.owner = owner;
		this.imagePlace = imagePlace;
	}

	/**
	 * Binds the HUD service for form owner (an earlier connection is closed). 0 when the bind was
	 * asked for, -1 when there is no HUD service.
	 */
	static int connect(CMyFormDlg owner, String imagePlace)
	{
		// Only one connection is kept; the previous one is unregistered and unbound first.
		disconnect();
		HudConnection connection = new HudConnection(owner, imagePlace);
		Context context = owner.getApplicationContext();
		// When the bind is refused, unbindService is still called so the failed bind leaves
		// nothing registered.
		if (!context.bindService(new Intent().setComponent(SERVICE), connection, Context.BIND_AUTO_CREATE))
		{
			context.unbindService(connection);
			return -1;
		}
		// current is set only for an accepted bind. Its service stays null until
		// onServiceConnected.
		current = connection;
		return 0;
	}

	/**
	 * Sends form's page to the HUD, drawn at the HUD's size. 0 when sent, -1 when no HUD is
	 * connected.
	 */
	static int send(final CMyFormDlg form)
	{
		// current is read once, so a disconnect running at the same time cannot null it between
		// the check and the use.
		HudConnection connection = current;
		// Also -1 while the bind is still pending.
		final IHudService hud = connection != null ? connection.service : null;
		if (hud == null)
			return -1;
		// The layout is drawn into the JPEG on the UI thread.
		CUtil.runOnUiThread(true, form.uiHandler, new UiAction()
		{
			@Override
			public void run()
			{
				hud.sendJpeg(new HudJpeg(HudVirtualDisplay.INSTANCE.createJpegFromView(form.controls.layout)));
				// back to the form's own size
				form.controls.layout.requestLayout();
			}
		});
		return 0;
	}

	/**
	 * Unregisters from the HUD service and unbinds it.
	 */
	static void disconnect()
	{
		HudConnection connection = current;
		// current is cleared first, so send sees no connection from here on.
		current = null;
		if (connection == null)
			return;
		IHudService hud = connection.service;
		if (hud != null)
			hud.unregisterCallback(connection);
		// Cleared so a send already holding this connection finds no service.
		connection.service = null;
		connection.owner.getApplicationContext().unbindService(connection);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder)
	{
		IHudService hud = IHudService.Stub.asInterface(binder);
		if (hud == null)
			return;
		// The callback is registered and the display sized before service is set. send can
		// therefore only see a service that is fully set up.
		hud.registerCallback(this);
		HudVirtualDisplay.INSTANCE.notifyHudConnection(owner, hud.getDisplayWidth(), hud.getDisplayHeight());
		service = hud;
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// current is kept, so send returns -1 until onServiceConnected runs again.
		service = null;
	}

	@Override
	public void onImage(HudImage image)
	{
		if (image == null)
			return;
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// The pixels are read as ARGB_8888, width by height, and compressed as JPEG at quality
		// 100.
		Bitmap.createBitmap(image.pixels, image.width, image.height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		imageArrived(jpeg.toByteArray());
	}

	@Override
	public void onJpeg(HudJpeg jpeg)
	{
		if (jpeg != null)
			imageArrived(jpeg.data);
	}

	// the image is saved, and its file's path goes to the image place on the UI thread
	void imageArrived(byte[] jpeg)
	{
		// The file in getFilesDir is overwritten by each image.
		final File file = new File(owner.getFilesDir(), IMAGE_FILE);
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			try
			{
				out.write(jpeg);
			}
			finally
			{
				out.close();
			}
		}
		catch (Exception e)
		{
			// If the write fails, the image is dropped and nothing is stored at the image place.
			return;
		}
		CUtil.runOnUiThread(false, owner.uiHandler, new UiAction()
		{
			@Override
			public void run()
			{
				// The file path is stored at the place named when connecting, not the image data.
				new ActionDialog(owner.uiHandler, owner).store(imagePlace, file.getPath(), true);
			}
		});
	}

	// The HUD's other events are not used by the app.
	@Override
	public void onCamera(byte info, String message)
	{
	}

	@Override
	public void onAudio(byte info, String message)
	{
	}

	@Override
	public void onPing(byte info, String message)
	{
	}

	@Override
	public void onInfo(byte info, String message)
	{
	}

	@Override
	public void onDisplay(byte info, String message)
	{
	}

	@Override
	public void onSettings(byte info, String message)
	{
	}

	@Override
	public void onImuData(byte info, String message)
	{
	}

	@Override
	public void onData(byte info, String message)
	{
	}
}
