package org.altbeacon.beacon;

// Stand-in for the AltBeacon library's Region (org.altbeacon.beacon), obfuscated name m: a named
// set of beacons. Its identifiers (null = any) select the beacons whose identifiers at the same
// positions are equal. Two regions are the same region when their unique ids are equal.

public class m
{
	private final String uniqueId;
	private final i_2[] identifiers;

	public m(String uniqueId, i_2 id1, i_2 id2, i_2 id3)
	{
		if (uniqueId == null)
			throw new NullPointerException("uniqueId may not be null");
		this.uniqueId = uniqueId;
		this.identifiers = new i_2[] {id1, id2, id3};
	}

	// getUniqueId
	public String c()
	{
		return uniqueId;
	}

	// matchesBeacon
	boolean matches(c_2 beacon)
	{
		for (int i = 0; i < identifiers.length; i++)
		{
			if (identifiers[i] == null) continue;
			i_2 id = beacon.identifier(i);
			if (id == null || !identifiers[i].equals(id)) return false;
		}
		return true;
	}

	@Override
	public boolean equals(Object that)
	{
		return that instanceof m && ((m) that).uniqueId.equals(uniqueId);
	}

	@Override
	public int hashCode()
	{
		return uniqueId.hashCode();
	}

	@Override
	public String toString()
	{
		// Only the unique id here; the library's Region text lists its identifiers.
		return uniqueId;
	}
}
