/*
 * Wraps the remote data collection service for one internal scanner. Construction checks that
 * AidcManager holds a live service and that no other reader exists, registers a callback with the
 * service, and then builds the settings session. Barcode events arriving as JSON in that callback
 * are parsed into a BarcodeReadEvent and handed to every registered CommandRequest. Enable and
 * trigger calls go through FormHelper. close removes the callback and resets the shared instance
 * count, so a new reader can be made.
 */
package app.symbology;

import android.os.RemoteException;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import d.d.datacollection.DataCollectionListener;

public class BarcodeReader {
	
	private static String TAG = "BarcodeReader";
	/**
	 * Counts live readers in the process. initDcs allows at most one, and both close and
	 * AidcManager's disconnect callback set it back to zero.
	 */
	static int instanceCount = 0;
	private String deviceId = null;
	private DataCollectionListener barcodeListener = null;
	/**
	 * Registered CommandRequest objects, guarded by synchronizing on the Vector itself; close sets
	 * it to null.
	 */
	private Vector<CommandRequest> listeners = new Vector<CommandRequest>();
	/**
	 * Created only after initDcs succeeds, for the same device id that FormHelper calls use.
	 */
	public final SymbologySettings session;

	public BarcodeReader() throws BarcodeException{
		deviceId = "Internal";
		initDcs();
		session = new SymbologySettings(deviceId);
	}

	/**
	 * Runs the single-reader check before touching the service: a second reader fails with code
	 * -4, and a missing service fails with -10. The count rises only after addListener succeeds,
	 * so a failed registration leaves it unchanged.
	 */
	private void initDcs() throws BarcodeException{
		BoolHolder.log(TAG, "Enter initDCS()");
		
			if (instanceCount > 0)
			{
				BoolHolder.log(TAG, "numberOfBarcodeInstance > 0, throw exception");
				
				throw new BarcodeException(-4, FormHelper.getErrorMessage(-4));
			}

			if (AidcManager.dataService == null) 
			{
				BoolHolder.log(TAG, "dataCollectionService == null");
				
				throw new BarcodeException(-10, "The dataCollectionService is not connected.");
			}

			// Runs for each event string the service pushes. Only a method of scanner.barcodeEvent
			// has its params forwarded; a parse error is printed and the event is dropped.
			barcodeListener = new DataCollectionListener.Callback() 
			{
	            @Override
	            public void handleEvent(String result) 
	        	{
	        		BoolHolder.log(TAG, "Enter handleEvent");
	        		
	            	try 
					{
						BoolHolder.log(TAG, "eventString = " + result);
						
	    				JSONObject eventObj = new JSONObject(result);
	    				
						String eventType = eventObj.getString("method");
	
						BoolHolder.log(TAG, "event Type = " + eventType);
						
	    				if(eventType.equals("scanner.barcodeEvent"))
	    				{
	    					BoolHolder.log(TAG, "get paramsObj");
	    					
	    					JSONObject paramsObj = eventObj.getJSONObject("params");
							BoolHolder.log(TAG, "call sendBarcodeData");
							
							sendBarcodeData(paramsObj);
	    				}
	    				else
	    				{
	    					BoolHolder.log(TAG, "eventType != BARCODE_EVENT");
	    				}
					} 
	            	catch (JSONException e) 
					{
						e.printStackTrace();
					}
	            	
	            	BoolHolder.log(TAG, "Exit handleEvent");
	        	}
	        };
	        
	        if(barcodeListener == null)
			{
				BoolHolder.log(TAG, "idcListener == null");
			}
			else
			{
				BoolHolder.log(TAG, "idcListener != null");
			}

			try 
			{
				BoolHolder.log(TAG, "set addDataCollectionListener");
				AidcManager.dataService.addListener(barcodeListener);
			} 
			catch (RemoteException e) 
			{
				throw new BarcodeException(-10, "Failed on addDataCollectionListener:" + e.getMessage());
			}

			instanceCount++;
			BoolHolder.log(TAG, "numberOfBarcodeInstance = " + instanceCount);
		
		BoolHolder.log(TAG, "Exit initDCS()");
	}
	
	/**
	 * Each missing key keeps its empty default. For example, params {device: X, barcode: {data:
	 * 123}} gives barcodeData 123 and empty symbology fields. Dispatch happens only when
	 * barcodeData is non-empty and at least one listener is registered. A JSON error midway keeps
	 * the values read before it.
	 */
	private void sendBarcodeData(JSONObject paramsObj)
	{
		BoolHolder.log(TAG, "Enter sendBarcodeData");
		
		// The list stays locked for the whole dispatch, so add and remove from other threads wait
		// until every listener has been called. Listeners are called from a copy of the list.
		synchronized (listeners) 
		{
			int size = listeners.size();
	
			if (size > 0) 
			{
				BoolHolder.log(TAG, "size > 0");
				String deviceId = "";
				String barcodeData = "";
				String symbId = "";
				String symbName = "";
				String udsi = "";
				String aim = "";
				String codeMark = "";
				String timestamp = "";
	
				JSONObject barcodeObj = new JSONObject();
	
				try 
				{
					if (paramsObj.has("device")) 
					{
						deviceId = paramsObj.getString("device");
					}
	
					if (paramsObj.has("barcode")) 
					{
						barcodeObj = paramsObj.getJSONObject("barcode");
					}
	
					if (barcodeObj.has("data")) 
					{
						barcodeData = barcodeObj.getString("data");
						BoolHolder.log(TAG, "barcodeData = " + barcodeData);
					}
	
					if (barcodeObj.has("symbologyId")) 
					{
						symbId = barcodeObj.getString("symbologyId");
					}
	
					if (barcodeObj.has("symbology")) 
					{
						symbName = barcodeObj.getString("symbology");
					}
	
					if (barcodeObj.has("udsi")) 
					{
						udsi = barcodeObj.getString("udsi");
					}
	
					if (barcodeObj.has("aim")) 
					{
						aim = barcodeObj.getString("aim");
					}
	
					if (barcodeObj.has("codemark")) 
					{
						codeMark = barcodeObj.getString("codemark");
					}
	
					if (barcodeObj.has("timestamp")) 
					{
						timestamp = barcodeObj.getString("timestamp");
					}
				} 
				catch (JSONException e) 
				{
					BoolHolder.log(TAG, "from JSONException");
					e.printStackTrace();
				}
	
				if (barcodeData.length() > 0)
				{
					BoolHolder.log(TAG, "barcodeData.length() > 0 ");
					BarcodeReadEvent bcrEvent = new BarcodeReadEvent(this, deviceId, barcodeData, symbId, symbName, udsi, aim, codeMark, timestamp);
					
					if (bcrEvent != null)
					{				
						BoolHolder.log(TAG, "bcrEvent != null");
						// size was read under the same lock, so the copy has exactly that many
						// entries.
						CommandRequest[] snapshot = listeners.toArray(new CommandRequest[size]);
						for (int i = 0; i < size; i++) 
						{
							BoolHolder.log(TAG, "i = " + i);
							snapshot[i].onBarcodeEvent(bcrEvent);
						}
					}
				}
			}
		}
		BoolHolder.log(TAG, "Exit sendBarcodeData");
	}

	/**
	 * Null is rejected with code -5. A listener already present is not added again, so it receives
	 * each event once.
	 */
	public void addListener(CommandRequest listener) throws BarcodeException
	{
		if (listener == null) {
			throw new BarcodeException(-5, FormHelper.getErrorMessage(-5));
		}

		synchronized (this.listeners) {
			if (!this.listeners.contains(listener)) {
				this.listeners.addElement(listener);
			}
		}
	}

	/**
	 * Unregistering is best effort: a RemoteException is printed and local state is still cleared.
	 * instanceCount goes to zero whatever its value was.
	 */
	public void close() {
		BoolHolder.log(TAG, "Enter Close");
		
		try
		{
			if (barcodeListener != null && AidcManager.dataService != null)
			{
				AidcManager.dataService.removeListener(barcodeListener);
			}
		}
		catch (RemoteException e)
		{
			BoolHolder.log(TAG, "Got RemoteException");	
			e.printStackTrace();
		}
		
		barcodeListener = null;
		instanceCount = 0;
		listeners = null; 
		BoolHolder.log(TAG, "Exit Close");
		
	}

	public boolean isDeviceEnabled() throws BarcodeException 
	{
		try 
		{
			// Reads this device's enable state through FormHelper. RemoteException maps to -10 and
			// JSONException maps to -11.
			return FormHelper.getBooleanParam(deviceId, (byte) 112, (byte) 65);
		} 
		catch (RemoteException e) 
		{
			throw new BarcodeException(-10,"Failed on isDeviceEnabled:" + e.getMessage());
		} 
		catch (JSONException e) 
		{
			throw new BarcodeException(-11,"Failed on isDeviceEnabled: " + e.getMessage());
		}
	}

	/**
	 * Null is rejected with code -5; removing a listener that is not registered changes nothing.
	 */
	public void removeListener(CommandRequest listener) throws BarcodeException
	{
		if (listener == null)
		{
			throw new BarcodeException(-5,FormHelper.getErrorMessage(-5));
		}

		synchronized (this.listeners)
		{
			this.listeners.remove(listener);
		}
	}

	/**
	 * Writes the same parameter pair that isDeviceEnabled reads, with the same error code mapping.
	 */
	public void setDeviceEnabled(boolean enabled) throws BarcodeException
	{
		try
		{
			FormHelper.setBooleanParam(deviceId, (byte) 112, (byte) 65, enabled);
		} 
		catch (RemoteException e) 
		{
			throw new BarcodeException(-10,"Failed on setDeviceEnable:" + e.getMessage());
		} 
		catch (JSONException e) 
		{
			throw new BarcodeException(-11,"Failed on setBooleanValue: " + e.getMessage());
		}
	}

	/**
	 * Service and JSON failures become codes -10 and -11.
	 */
	public void setScannerOn(boolean state) throws BarcodeException
	{
		BoolHolder.log(TAG, "Ener setScannerOn");
		
		try 
		{
			FormHelper.setTriggerOn(deviceId, state);
		} 
		catch (RemoteException e) 
		{
			throw new BarcodeException(-10,"Failed on setTriggerOn:" + e.getMessage());
		} 
		catch (JSONException e) 
		{
			throw new BarcodeException(-11,"Failed on setTriggerOn: " + e.getMessage());
		}
		
		BoolHolder.log(TAG, "Exit setScannerOn");
	}
}
