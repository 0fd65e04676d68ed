package com.milerel.kclientlibv50;

// Stand-in for the Star Micronics device connection that CDadosCarregados.starDevice holds: the
// app's wrapper over a StarIO port, whose class is not in the commit (StarIO is not served). The
// device tells its listener (com.StarMicronics.jasura.a_2, e.g. a DataReadListener) b() when data
// has come in, and readData() hands the data over, oldest first (null when there is none). A run
// makes the device receive data with receive(text).

import com.StarMicronics.jasura.a_2;

import java.util.ArrayDeque;

public class StarDevice
{
	private final a_2 listener;
	private final ArrayDeque<String> received = new ArrayDeque<>();

	public StarDevice(a_2 listener)
	{
		this.listener = listener;
	}

	public void receive(String data)
	{
		synchronized (this)
		{
			received.add(data);
		}
		listener.b();
	}

	public synchronized String readData() throws Exception
	{
		return received.poll();
	}
}
