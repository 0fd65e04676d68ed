package com.nordicid.nurapi;

// Stand-in for the Nordic ID NurApi's CustomExchangeParams (com.nordicid.nurapi), obfuscated name q:
// a raw command to a tag (r.J): m its bits, c their number, a the reply's bank, b its length, and
// the flags d..l of the exchange.

public class q
{
	public byte[] m = new byte[128];
	public int a;
	public int b;
	public int c;
	public boolean d, e, f, g, h, i, j, k, l;
}
