package com.nordicid.nurapi;

// Stand-in for the Nordic ID NurApi's BleScanner (com.nordicid.nurapi), obfuscated name o: g(Context)
// sets up the Bluetooth LE scanner that BLE transports (t) use; it needs the device's Bluetooth
// adapter switched on.

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

public class o
{
	// init
	public static void g(Context context)
	{
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		if (adapter == null || !adapter.isEnabled())
			throw new IllegalStateException("Bluetooth is not enabled");
	}
}
