/*
 * Defines the binder interface of the remote data collection service: register or remove an event
 * listener, and send a command string that returns a reply string. Stub.asInterface returns null
 * for a null binder. It returns the local object when the binder is in the same process and
 * implements the interface, and a proxy otherwise. The proxy writes each call into a Parcel headed
 * by the interface token and sends it with a fixed transaction code. It then rethrows any
 * exception the service wrote back and recycles both parcels in finally.
 */
package d.d.datacollection;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDataCollectionService extends IInterface {

	public void removeListener(DataCollectionListener listener) throws RemoteException;

	public String sendCommand(String command) throws RemoteException;

	public void addListener(DataCollectionListener listener)throws RemoteException;

	public static abstract class Stub extends Binder implements IDataCollectionService
	{

		public static IDataCollectionService asInterface(IBinder iBinder) {
			if(iBinder == null){
				return null;
			}

			IInterface localIInterface =
					iBinder.queryLocalInterface
					("com.intermec.datacollectionservice.IDataCollectionService");

			if ((localIInterface != null) && ((localIInterface instanceof IDataCollectionService))){
				return (IDataCollectionService)localIInterface;
			}
			return new Proxy2(iBinder);
		}

		private static class Proxy2 implements IDataCollectionService
		{
			  private IBinder mRemote;

			  Proxy2(IBinder param)
			  {
			    this.mRemote = param;
			  }

			  public IBinder asBinder()
			  {
			    return this.mRemote;
			  }

			  public void removeListener(DataCollectionListener param)
			    throws RemoteException
			  {
			    Parcel localParcel = Parcel.obtain();
			    Parcel localObject = Parcel.obtain();
			    try
			    {
			      localParcel.writeInterfaceToken("com.intermec.datacollectionservice.IDataCollectionService");
			      // A null listener is written as a null binder rather than failing here.
			      localParcel.writeStrongBinder(param != null ? param.asBinder() : null);
			      // Transaction codes must match the service side: 1 sends a command, 2 adds a
			      // listener and 3 removes one. Flag 0 makes the call wait for the reply.
			      this.mRemote.transact(3, localParcel, localObject, 0);
			      ((Parcel)localObject).readException();
			    }
			    finally
			    {
				((Parcel)localObject).recycle();
				localParcel.recycle();
			    }
			  }


			  public String sendCommand(String param)
			    throws RemoteException
			  {
			    Parcel localParcel = Parcel.obtain();
			    Parcel localObject = Parcel.obtain();
			    try
			    {
			      localParcel.writeInterfaceToken("com.intermec.datacollectionservice.IDataCollectionService");
			      localParcel.writeString(param);
			      this.mRemote.transact(1, localParcel, localObject, 0);
			      ((Parcel)localObject).readException();
			      // The reply string is read only after readException, so a service-side error is
			      // thrown instead of being read as data.
			      param = ((Parcel)localObject).readString();
			      return param;
			    }
			    finally
			    {
				((Parcel)localObject).recycle();
				localParcel.recycle();
			    }
			  }

			  public void addListener(DataCollectionListener param)
			    throws RemoteException
			  {
			    Parcel localParcel = Parcel.obtain();
			    Parcel localObject = Parcel.obtain();
			    try
			    {
				localParcel.writeInterfaceToken("com.intermec.datacollectionservice.IDataCollectionService");
				localParcel.writeStrongBinder(param != null ? param.asBinder() : null);
			      this.mRemote.transact(2, localParcel, localObject, 0);
			      ((Parcel)localObject).readException();
			    }
			    finally
			    {
				((Parcel)localObject).recycle();
				localParcel.recycle();
			    }
			  }
		}
	}

}
