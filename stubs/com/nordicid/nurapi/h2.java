package com.nordicid.nurapi;

// Stand-in for the Nordic ID NurApi's InventoryExFilter (com.nordicid.nurapi), obfuscated name h2:
// only the tags whose bank d holds, from bit e on, the first f bits of g.

public class h2
{
	public int d;
	public int e;
	public int f;
	public byte[] g;
}
