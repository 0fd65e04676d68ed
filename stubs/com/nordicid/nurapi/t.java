package com.nordicid.nurapi;

// Stand-in for the Nordic ID NurApi's NurApiBLEAutoConnect (com.nordicid.nurapi), obfuscated name t: the
// transport that connects its reader (r) to a reader over Bluetooth LE (its MAC address),
// once a reader answers at that address (r.plug).

import android.content.Context;

public class t implements s
{
	private final r api;

	public t(Context context, r api)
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

	// onResume: a transport that has no address yet has nothing to look for
	public void b()
	{
	}
}
