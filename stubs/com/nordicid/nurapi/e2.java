package com.nordicid.nurapi;

// Stand-in for the Nordic ID NurApi's accessory configuration (com.nordicid.nurapi), reached only
// through l.g() (its obfuscated name is not called; e2 here): e() the accessory has a barcode
// imager, f() a vibrator.

public class e2
{
	private final boolean imager;
	private final boolean vibrator;

	e2(boolean imager, boolean vibrator)
	{
		this.imager = imager;
		this.vibrator = vibrator;
	}

	public boolean e()
	{
		return imager;
	}

	public boolean f()
	{
		return vibrator;
	}
}
