package com.intermec.datacollectionservice;

// Stand-in for the data collection service of Intermec/Honeywell handhelds (part of the device's
// firmware, not served), which AidcManager binds through the action
// "com.intermec.datacollectionservice.DataCollectionService". Its binder is an
// IDataCollectionService.Stub: sendCommand answers the JSON commands of app.symbology.FormHelper
// ("result", or "error" for a method it does not know), boolean parameters are kept per device
// and parameter id (one never set reads as on), listeners get the events. Like the device's, its
// state outlives each binding. A run makes the scanner read a code with scan(data, symbologyId,
// symbology): a device whose enable parameter (7041) is off reads nothing; otherwise each
// listener gets a "scanner.barcodeEvent" with the code.

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import d.d.datacollection.DataCollectionListener;
import d.d.datacollection.IDataCollectionService;

public class DataCollectionService extends Service
{
	static final HashMap<String, Boolean> parameters = new HashMap<>();
	static final List<DataCollectionListener> listeners = new CopyOnWriteArrayList<>();
	// the software trigger, as the last "scanner.setTrigger" left it
	public static boolean triggerOn;
	// the last command received
	public static String lastCommand = "";

	static final IDataCollectionService.Stub binder = new IDataCollectionService.Stub()
	{
		{
			attachInterface(this, "com.intermec.datacollectionservice.IDataCollectionService");
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public String sendCommand(String command)
		{
			lastCommand = command;
			try
			{
				return new JSONObject().put("result", run(new JSONObject(command))).toString();
			}
			catch (JSONException e)
			{
				return "{\"error\":{\"code\":-32600,\"message\":" + JSONObject.quote(e.getMessage()) + "}}";
			}
		}

		@Override
		public void addListener(DataCollectionListener listener)
		{
			if (listener != null && !listeners.contains(listener)) listeners.add(listener);
		}

		@Override
		public void removeListener(DataCollectionListener listener)
		{
			listeners.remove(listener);
		}
	};

	static synchronized Object run(JSONObject command) throws JSONException
	{
		String method = command.getString("method");
		JSONObject params = command.getJSONObject("params");
		String device = params.getString("device");
		switch (method)
		{
		case "scanner.setBooleanParameter":
			parameters.put(device + "/" + params.getString("parameter"), params.getBoolean("value"));
			return true;
		case "scanner.getBooleanParameter":
			return !Boolean.FALSE.equals(parameters.get(device + "/" + params.getString("parameter")));
		case "scanner.setTrigger":
			triggerOn = params.getBoolean("state");
			return true;
		default:
			throw new JSONException("Unknown method " + method);
		}
	}

	/**
	 * The internal scanner reads a code. True when the device is enabled, i.e. it reads it.
	 */
	public static boolean scan(String data, String symbologyId, String symbology) throws RemoteException, JSONException
	{
		if (Boolean.FALSE.equals(parameters.get("Internal/7041")))
			return false;
		JSONObject barcode = new JSONObject().put("data", data).put("symbologyId", symbologyId).put("symbology", symbology)
				.put("timestamp", Long.toString(System.currentTimeMillis()));
		String event = new JSONObject().put("method", "scanner.barcodeEvent")
				.put("params", new JSONObject().put("device", "Internal").put("barcode", barcode)).toString();
		for (DataCollectionListener listener : listeners)
			listener.handleEvent(event);
		return true;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}
}
