package com.nordicid.nurapi;

// Stand-in for the Nordic ID NurApi's AccBarcodeResult (com.nordicid.nurapi), obfuscated name c_2:
// a read of the accessory imager: a the status (0 read, 32 nothing read before the timeout, 8 the
// read was cancelled), b the barcode with the imager's line end.

public class c_2
{
	public int a;
	public String b;

	public c_2(int status, String barcode)
	{
		a = status;
		b = barcode;
	}
}
