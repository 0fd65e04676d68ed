package com.nordicid.nurapi;

// Stand-in for the Nordic ID NurApi's NurEventIOChange (com.nordicid.nurapi), obfuscated name z1:
// an I/O change of the reader: b the source (100 = the trigger key), c the direction (1 down, 0 up).

public class z1
{
	public int b;
	public int c;

	public z1(int source, int direction)
	{
		b = source;
		c = direction;
	}
}
