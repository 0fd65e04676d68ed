package com.nordicid.nurapi;

// Stand-in for the Nordic ID NurApi's NurAccessoryExtension (com.nordicid.nurapi), obfuscated name
// l: the accessories of a connected reader: a barcode imager, a beeper and a vibrator. The run
// plays the device: supported / imager / vibrator say what the reader has (all by default), and
// inView is the barcode in front of the imager (null: none). A read (l(timeout)) reports, on its
// own thread, the barcode in view with the imager's CR LF (status 0), or after the timeout nothing
// (32), or, cancelled (e()), 8. beeped / vibrated keep the last beep's and vibration's ms.

public class l
{
	public static volatile boolean supported = true;
	public static volatile boolean imager = true;
	public static volatile boolean vibrator = true;
	public static volatile String inView = null;

	public volatile int beeped;
	public volatile int vibrated;
	public volatile boolean aiming;

	private final r api;
	private volatile d_2 listener;
	private Thread reading;
	private final Object lock = new Object();
	private boolean cancelled;

	public l(r api)
	{
		this.api = api;
	}

	// isSupported
	public boolean k()
	{
		return supported && api.b0();
	}

	// getConfig
	public e2 g() throws Exception
	{
		online();
		return new e2(imager, vibrator);
	}

	// beep(ms)
	public void d(int ms) throws Exception
	{
		online();
		beeped = ms;
	}

	// vibrate(ms)
	public void n(int ms) throws Exception
	{
		online();
		if (!vibrator)
			throw new Exception("Not supported: no vibrator");
		vibrated = ms;
	}

	// imagerAIM on/off
	public void i(boolean on) throws Exception
	{
		imagerOnline();
		aiming = on;
	}

	// readBarcodeAsync(timeout ms)
	public void l(final int timeout) throws Exception
	{
		imagerOnline();
		synchronized (lock)
		{
			if (reading != null)
				throw new Exception("Busy: a barcode read is running");
			cancelled = false;
			reading = new Thread(new Runnable()
			{
				public void run()
				{
					c_2 result;
					synchronized (lock)
					{
						long end = System.currentTimeMillis() + timeout;
						while (inView == null && !cancelled && System.currentTimeMillis() < end)
						{
							try { lock.wait(Math.max(1, Math.min(50, end - System.currentTimeMillis()))); } catch (InterruptedException ex) { break; }
						}
						String code = inView;
						result = cancelled ? new c_2(8, "") : code != null ? new c_2(0, code + "\r\n") : new c_2(32, "");
						reading = null;
					}
					d_2 to = listener;
					if (to != null)
						to.a(result);
				}
			});
			reading.start();
		}
	}

	// cancelBarcodeAsync
	public void e() throws Exception
	{
		synchronized (lock)
		{
			cancelled = true;
			lock.notifyAll();
		}
	}

	// registers the barcode result listener
	public void m(d_2 listener)
	{
		this.listener = listener;
	}

	private void online() throws Exception
	{
		if (!api.b0())
			throw new Exception("Transport not connected");
	}

	private void imagerOnline() throws Exception
	{
		online();
		if (!imager)
			throw new Exception("Not supported: no barcode imager");
	}
}
