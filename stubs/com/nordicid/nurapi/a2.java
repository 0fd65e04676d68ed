package com.nordicid.nurapi;

// Stand-in for the Nordic ID NurApi's NurEventInventory (com.nordicid.nurapi), obfuscated name a2:
// a stream round added a tags to the tag storage; b the stream has stopped.

public class a2
{
	public int a;
	public boolean b;

	public a2(int tagsAdded, boolean stopped)
	{
		a = tagsAdded;
		b = stopped;
	}
}
