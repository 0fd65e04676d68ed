package com.nordicid.nurapi;

// Stand-in for the Nordic ID NurApi's NurApiUsbAutoConnect (com.nordicid.nurapi), obfuscated name d0: the
// transport that connects its reader (r) to the reader on the USB port (address "USB"),
// once a reader answers at that address (r.plug).

import android.content.Context;

public class d0 implements s
{
	private final r api;

	public d0(Context context, r api)
	{
		this.api = api;
	}

	// setAddress: connect to the reader at address
	@Override
	public void a(String address)
	{
		api.link(address);
	}

	// dispose: disconnect
	@Override
	public void d()
	{
		api.unlink();
	}
}
