package org.altbeacon.beacon.q;

// Stand-in for the AltBeacon library's EddystoneTelemetryAccessor (org.altbeacon.beacon.utils),
// obfuscated name q.a_2: the Eddystone-TLM frame that a beacon's extra data fields came from,
// rebuilt (frame type 0x20, version, battery mV, temperature 8.8, advertisement count, uptime)
// and Base64 encoded; null when the beacon has no telemetry.

import android.util.Base64;

import java.util.List;

public class a_2
{
	private static final int[] SIZES = {1, 2, 2, 4, 4};

	// getBase64EncodedTelemetry
	public String b(org.altbeacon.beacon.c_2 beacon)
	{
		List<Long> fields = beacon.h();
		if (fields.size() < SIZES.length)
			return null;
		byte[] frame = new byte[14];
		frame[0] = 0x20;
		int at = 1;
		for (int i = 0; i < SIZES.length; i++)
			for (int b = SIZES[i] - 1; b >= 0; b--)
				frame[at++] = (byte) (fields.get(i) >> (8 * b));
		return Base64.encodeToString(frame, Base64.NO_WRAP);
	}
}
