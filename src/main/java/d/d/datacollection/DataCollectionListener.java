package d.d.datacollection;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a listener that the data collection service sends its events to, as JSON
 * strings. Transaction code: handleEvent 1.
 */
public interface DataCollectionListener extends IInterface {

	public void handleEvent(String event) throws RemoteException;

	/**
	 * The client's side: the service's handleEvent calls arrive here, across processes through
	 * onTransact.
	 */
	public static abstract class Callback extends Binder implements DataCollectionListener
	{
		/**
		 * Must equal the service's token exactly, since enforceInterface on each call rejects any
		 * other.
		 */
		static final String DESCRIPTOR = "com.intermec.datacollectionservice.IDataCollectionListener";

		public Callback()
		{
			// Registers this object under the token, so a caller in the same process gets it from
			// queryLocalInterface without a transaction.
			attachInterface(this, DESCRIPTOR);
		}

		public IBinder asBinder()
		{
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			// Only code 1 is handled here; every other code, the system's own included, goes to
			// Binder.
			if (code != 1)
				return super.onTransact(code, data, reply, flags);
			data.enforceInterface(DESCRIPTOR);
			handleEvent(data.readString());
			// Written only after handleEvent has returned.
			reply.writeNoException();
			return true;
		}
	}
}
