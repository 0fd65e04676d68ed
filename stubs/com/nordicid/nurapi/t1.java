package com.nordicid.nurapi;

// Stand-in for a Nordic ID NurApi statistics class (com.nordicid.nurapi), obfuscated name t1: a the
// number of antennas, f the time in ms that the last tag operation took on each antenna.

public class t1
{
	public int a;
	public int[] f;

	t1(int[] times)
	{
		a = times.length;
		f = times.clone();
	}
}
