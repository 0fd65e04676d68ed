package com.nordicid.nurapi;

// Stand-in for the Nordic ID NurApi's NurIRConfig (com.nordicid.nurapi), obfuscated name f2: what an
// inventory reads from each tag besides its EPC: b the type (1 data only, 0 EPC and data), c the
// bank, d the first word, e the number of words.

public class f2
{
	public int b;
	public int c;
	public int d;
	public int e;
}
