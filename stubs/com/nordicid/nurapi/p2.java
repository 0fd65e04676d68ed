package com.nordicid.nurapi;

// Stand-in for the Nordic ID NurApi's NurRespInventory (com.nordicid.nurapi), obfuscated name p2:
// a the number of tags the inventory found.

public class p2
{
	public int a;

	p2(int found)
	{
		a = found;
	}
}
