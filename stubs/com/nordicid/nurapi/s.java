package com.nordicid.nurapi;

// Stand-in for the Nordic ID NurApi's NurApiAutoConnectTransport (com.nordicid.nurapi), obfuscated
// name s: a transport that connects its reader (r) to the device at an address.

public interface s
{
	// setAddress: connects to the reader at address (on the transport's own thread)
	void a(String address);

	// dispose: disconnects
	void d();
}
