package com.nordicid.nurapi;

// Stand-in for the Nordic ID NurApi's NurSetup (com.nordicid.nurapi), obfuscated name s2: the
// reader's settings, each under its flag in r.V / r.z0: b 0x0001, c 0x0002, d 0x0004, e 0x0008,
// f 0x0010, m 0x0800, n 0x1000 (operation flags; bit 1 = status events such as the trigger key).

public class s2
{
	public int b;
	public int c;
	public int d;
	public int e;
	public int f;
	public int m;
	public int n;

	// copies the settings of flags from source into this
	void copy(s2 source, int flags)
	{
		if ((flags & 0x0001) != 0) b = source.b;
		if ((flags & 0x0002) != 0) c = source.c;
		if ((flags & 0x0004) != 0) d = source.d;
		if ((flags & 0x0008) != 0) e = source.e;
		if ((flags & 0x0010) != 0) f = source.f;
		if ((flags & 0x0800) != 0) m = source.m;
		if ((flags & 0x1000) != 0) n = source.n;
	}
}
