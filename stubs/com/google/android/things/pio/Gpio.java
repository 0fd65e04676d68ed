package com.google.android.things.pio;

// Stand-in for Android Things' Gpio (com.google.android.things.pio), which exists only on Android
// Things devices: one open pin of PeripheralManager's board. An output sets the pin's level; an
// input reads the level its wire is driven to (PeripheralManager.setLevel). With EDGE_BOTH an
// input calls its callbacks on each change of level, on the main looper.

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Gpio
{
	public static final int ACTIVE_HIGH = 1;
	public static final int DIRECTION_IN = 0;
	public static final int DIRECTION_OUT_INITIALLY_LOW = 2;
	public static final int EDGE_BOTH = 3;

	private final String name;
	private final PeripheralManager.Pin pin;
	private int activeType = ACTIVE_HIGH;
	private int direction = DIRECTION_IN;
	private int edgeType = 0;
	private boolean closed = false;
	private final List<GpioCallback> callbacks = new ArrayList<GpioCallback>();

	Gpio(String name, PeripheralManager.Pin pin)
	{
		this.name = name;
		this.pin = pin;
	}

	public String getName()
	{
		return name;
	}

	public boolean getValue() throws IOException
	{
		synchronized (PeripheralManager.class)
		{
			checkOpen();
			return pin.level == (activeType == ACTIVE_HIGH);
		}
	}

	public void setValue(boolean value) throws IOException
	{
		synchronized (PeripheralManager.class)
		{
			checkOpen();
			if (direction == DIRECTION_IN) throw new IllegalStateException("GPIO " + name + " is an input");
			pin.level = value == (activeType == ACTIVE_HIGH);
		}
	}

	public void setDirection(int direction) throws IOException
	{
		// Android Things also accepts DIRECTION_OUT_INITIALLY_HIGH (1); this stub rejects it.
		if (direction != DIRECTION_IN && direction != DIRECTION_OUT_INITIALLY_LOW)
			throw new IllegalArgumentException("Unknown direction " + direction);
		synchronized (PeripheralManager.class)
		{
			checkOpen();
			this.direction = direction;
			if (direction == DIRECTION_OUT_INITIALLY_LOW) pin.level = activeType != ACTIVE_HIGH;
		}
	}

	public void setActiveType(int activeType) throws IOException
	{
		checkOpen();
		this.activeType = activeType;
	}

	public void setEdgeTriggerType(int edgeType) throws IOException
	{
		checkOpen();
		this.edgeType = edgeType;
	}

	public synchronized void registerGpioCallback(GpioCallback callback) throws IOException
	{
		checkOpen();
		if (!callbacks.contains(callback)) callbacks.add(callback);
	}

	public synchronized void unregisterGpioCallback(GpioCallback callback)
	{
		callbacks.remove(callback);
	}

	public void close() throws IOException
	{
		synchronized (PeripheralManager.class)
		{
			closed = true;
			if (pin.open == this) pin.open = null;
		}
		synchronized (this)
		{
			callbacks.clear();
		}
	}

	// The pin's level changed: an input with edge detection calls its callbacks.
	synchronized void edge()
	{
		// Unlike Android Things, EDGE_RISING and EDGE_FALLING report nothing here; only EDGE_BOTH
		// does.
		if (closed || direction != DIRECTION_IN || edgeType != EDGE_BOTH) return;
		for (final GpioCallback callback : callbacks)
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				public void run()
				{
					if (!callback.onGpioEdge(Gpio.this)) unregisterGpioCallback(callback);
				}
			});
		}
	}

	private void checkOpen()
	{
		if (closed) throw new IllegalStateException("GPIO " + name + " is closed");
	}
}
