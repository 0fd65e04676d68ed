package org.altbeacon.beacon.distance;

// Stand-in for the AltBeacon library's distance calculator (org.altbeacon.beacon.distance), which
// the app reaches only through Beacon.getDistanceCalculator() (c_2.g()) and its a(txPower, rssi):
// the library's curve-fitted path-loss model, distance = A * (rssi / txPower)^B + C metres, with
// its default coefficients; a ratio below 1 gives ratio^10, an RSSI of 0 (unknown) gives -1.

public class CurveFittedDistanceCalculator
{
	/**
	 * Fixed here; the library takes these in its constructor.
	 */
	private final double coefficient1 = 0.42093;
	private final double coefficient2 = 6.9476;
	private final double coefficient3 = 0.54992;

	// calculateDistance
	public double a(int txPower, double rssi)
	{
		if (rssi == 0)
			return -1.0;
		double ratio = rssi / txPower;
		if (ratio < 1.0)
			return Math.pow(ratio, 10);
		return coefficient1 * Math.pow(ratio, coefficient2) + coefficient3;
	}
}
