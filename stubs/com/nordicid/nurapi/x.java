package com.nordicid.nurapi;

// Stand-in for the Nordic ID NurApi's NurApiListener (com.nordicid.nurapi), obfuscated name x:
// the reader's events, delivered by the reader (r).

public interface x
{
	// bootEvent
	void a(String detail);

	// logEvent: level, text
	void b(int level, String detail);

	// an event the stand-in never raises
	void c(b2 evt);

	// IOChangeEvent: source 100 = the trigger key, direction 1 down / 0 up
	void d(z1 evt);

	// connectedEvent
	void e();

	// an event the stand-in never raises
	void f(c2 evt);

	// debugMessageEvent
	void g(String text);

	// the antenna the reader switched to
	void h(y1 evt);

	// inventoryStreamEvent: tags added to the storage, or the stream stopped
	void i(a2 evt);

	// disconnectedEvent
	void j();

	// events the stand-in never raises
	void k(x1 evt);

	void l(d2 evt);

	void m(w1 evt);

	// inventoryExtendedStreamEvent: as i, for a stream started with a filter (F0)
	void n(a2 evt);
}
