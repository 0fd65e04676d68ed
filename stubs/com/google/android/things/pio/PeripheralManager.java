package com.google.android.things.pio;

// Stand-in for Android Things' PeripheralManager (com.google.android.things.pio), which exists
// only on Android Things devices. The board's pins are named by the run: addPin gives the board a
// pin (low), setLevel drives a pin's wire high or low as a device on it would; an input pin opened
// with edge detection then reports the edge to its callbacks (see Gpio). A pin can be open once.

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PeripheralManager
{
	static final class Pin
	{
		boolean level;
		Gpio open;
	}

	private static final PeripheralManager instance = new PeripheralManager();
	private static final Map<String, Pin> pins = new LinkedHashMap<String, Pin>();

	public static PeripheralManager getInstance()
	{
		return instance;
	}

	// The board gets a pin named name, low and not open.
	public static synchronized void addPin(String name)
	{
		pins.put(name, new Pin());
	}

	// Drives pin name high or low from outside; an open input pin reports the edge.
	public static void setLevel(String name, boolean high)
	{
		Gpio gpio;
		synchronized (PeripheralManager.class)
		{
			Pin pin = pins.get(name);
			if (pin == null || pin.level == high) return;
			pin.level = high;
			gpio = pin.open;
		}
		if (gpio != null) gpio.edge();
	}

	public synchronized List<String> getGpioList()
	{
		return new ArrayList<String>(pins.keySet());
	}

	public Gpio openGpio(String name) throws IOException
	{
		synchronized (PeripheralManager.class)
		{
			Pin pin = pins.get(name);
			if (pin == null) throw new IOException("GPIO " + name + " does not exist");
			if (pin.open != null) throw new IOException("GPIO " + name + " is already in use");
			pin.open = new Gpio(name, pin);
			return pin.open;
		}
	}
}
