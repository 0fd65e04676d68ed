package org.altbeacon.beacon;

// Stand-in for the AltBeacon library's RangeNotifier (org.altbeacon.beacon), obfuscated name l:
// given the beacons of a ranged region heard in each scan cycle.

import java.util.Collection;

public interface l
{
	// didRangeBeaconsInRegion
	void b(Collection<c_2> beacons, m region);
}
