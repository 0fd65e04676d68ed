package org.altbeacon.beacon;

// Stand-in for the AltBeacon library's MonitorNotifier (org.altbeacon.beacon), obfuscated name k:
// told when a monitored region is entered or left.

public interface k
{
	int INSIDE = 1;
	int OUTSIDE = 0;

	// didEnterRegion
	void d(m region);

	// didExitRegion
	void h(m region);

	// didDetermineStateForRegion: INSIDE or OUTSIDE
	void g(int state, m region);
}
