package com.nordicid.nurapi;

// Stand-in for the Nordic ID NurApi's NurApiSocketAutoConnect (com.nordicid.nurapi), obfuscated name y: the
// transport that connects its reader (r) to a reader over TCP/IP (address "host:port") or the device's integrated reader ("integrated_reader"),
// once a reader answers at that address (r.plug).

import android.content.Context;

public class y implements s
{
	private final r api;

	public y(Context context, r api)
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
