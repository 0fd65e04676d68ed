package org.altbeacon.beacon.service;

// Stand-in for the AltBeacon library's RunningAverageRssiFilter (org.altbeacon.beacon.service),
// obfuscated name service.k: a beacon's RSSI is the mean of its samples of the last
// sampleExpirationMilliseconds (f(long) sets it for every beacon; 20000 until then).

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class k
{
	private static long sampleExpirationMilliseconds = 20000;

	// time, rssi
	private final List<long[]> samples = new ArrayList<long[]>();

	// setSampleExpirationMilliseconds
	public static void f(long milliseconds)
	{
		sampleExpirationMilliseconds = milliseconds;
	}

	// addMeasurement
	public void a(int rssi)
	{
		samples.add(new long[] {SystemClock.elapsedRealtime(), rssi});
	}

	// calculateRssi: the mean of the samples not yet expired
	public double b()
	{
		long oldest = SystemClock.elapsedRealtime() - sampleExpirationMilliseconds;
		double sum = 0;
		for (Iterator<long[]> it = samples.iterator(); it.hasNext(); )
		{
			long[] sample = it.next();
			if (sample[0] < oldest) it.remove();
			else sum += sample[1];
		}
		// Plain mean; the library first trims the highest and lowest tenth.
		return samples.isEmpty() ? 0 : sum / samples.size();
	}
}
