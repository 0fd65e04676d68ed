package org.altbeacon.beacon;

// Stand-in for the AltBeacon library's BeaconConsumer (org.altbeacon.beacon), obfuscated name
// d_2: what binds to the beacon service through the BeaconManager (f_2.i) and is told when the
// service is connected.

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public interface d_2
{
	// onBeaconServiceConnect
	void c();

	// getApplicationContext
	Context f();

	// bindService
	boolean e(Intent intent, ServiceConnection connection, int flags);

	// unbindService
	void a(ServiceConnection connection);
}
