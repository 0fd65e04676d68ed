package org.altbeacon.beacon.q;

// Stand-in for the AltBeacon library's UrlBeaconUrlCompressor (org.altbeacon.beacon.utils),
// obfuscated name q.c_2: decodes the URL of an Eddystone-URL frame (its first identifier's bytes):
// a scheme byte, then characters, in which the bytes 0..13 stand for ".com/", ".org/" and the
// other expansions of the Eddystone-URL specification.

public class c_2
{
	private static final String[] SCHEMES = {"http://www.", "https://www.", "http://", "https://"};
	private static final String[] EXPANSIONS = {".com/", ".org/", ".edu/", ".net/", ".info/", ".biz/", ".gov/",
			".com", ".org", ".edu", ".net", ".info", ".biz", ".gov"};

	// uncompress: the URL, or null when the bytes are no encoded URL
	public static String b(byte[] compressed)
	{
		if (compressed == null || compressed.length == 0 || (compressed[0] & 0xFF) >= SCHEMES.length)
			return null;
		StringBuilder url = new StringBuilder(SCHEMES[compressed[0]]);
		for (int i = 1; i < compressed.length; i++)
		{
			int b = compressed[i] & 0xFF;
			if (b < EXPANSIONS.length) url.append(EXPANSIONS[b]);
			else url.append((char) b);
		}
		return url.toString();
	}
}
