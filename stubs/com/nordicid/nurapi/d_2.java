package com.nordicid.nurapi;

// Stand-in for the Nordic ID NurApi's AccBarcodeResultListener (com.nordicid.nurapi), obfuscated
// name d_2: told the result of each imager read (l.l).

public interface d_2
{
	void a(c_2 result);
}
