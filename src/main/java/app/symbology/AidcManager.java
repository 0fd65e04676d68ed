/*
 * Keeps one process-wide binding to a remote data collection service in static state.
 * connectService stores the application context and listener, then binds with an explicit intent.
 * When the binding arrives, the connection callback turns the binder into the service interface
 * held in dataService, which BarcodeReader reads, and then notifies the listener. Losing the
 * binding clears dataService, resets BarcodeReader's instance count and notifies the listener.
 * disconnectService unbinds through the stored context, so it needs a prior connectService.
 */
package app.symbology;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Objects;

import d.d.datacollection.IDataCollectionService;

public final class AidcManager
{
	public static interface ConnectionListener
	{
		public void onDisconnect();
		
		public void onConnect();
	}

	private static String TAG = "AidcManager";

	/**
	 * Null until the connection callback runs, and null again after a disconnect; BarcodeReader
	 * refuses to construct while it is null.
	 */
	static IDataCollectionService dataService = null;

	private static Context appContext = null;

	private static ConnectionListener listener = null;

	private static ServiceConnection serviceConnection = new ServiceConnection()
    {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			BoolHolder.log(TAG, "enter onServiceConnected");

			dataService  = IDataCollectionService.Stub.asInterface(service);

			if (dataService != null & listener != null)
			{
				BoolHolder.log(TAG, "fire sListener.onConnect()");
				
				listener.onConnect();
			}
			else
			{
				BoolHolder.log(TAG, "did NOT fire sListener.onConnect()");
			}

			BoolHolder.log(TAG, "exit onServiceConnected");
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{		
			BoolHolder.log(TAG, "enter onServiceDisconnected");
			
			dataService = null;
			// Clearing the count lets a new BarcodeReader be created once the service is bound
			// again.
			BarcodeReader.instanceCount = 0;
			if (listener != null)
				listener.onDisconnect();

			BoolHolder.log(TAG, "exit onServiceDisconnected");
		}
    };

	public static void connectService(Context context, ConnectionListener aidcListener)
	{
		BoolHolder.log(TAG, "Enter connectService");
		
		Objects.requireNonNull(context, "The contex cannot be null.");

		appContext = context.getApplicationContext();
		listener = aidcListener;
		Intent intent = new Intent("com.intermec.datacollectionservice.DataCollectionService");
		// A service intent must be explicit (Android 5.0 on): the service's package names it.
		intent.setPackage("com.intermec.datacollectionservice");
		appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);	
		BoolHolder.log(TAG, "Exit connectService");
	}

	public static void disconnectService()
	{
		BoolHolder.log(TAG, "Enter disconnectService");
		appContext.unbindService(serviceConnection);
		listener = null;
		dataService = null;
		appContext = null;
		BoolHolder.log(TAG, "Exit disconnectService");
	}
}
