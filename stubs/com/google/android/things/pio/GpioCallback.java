package com.google.android.things.pio;

// Stand-in for Android Things' GpioCallback (com.google.android.things.pio), which exists only on
// Android Things devices: what a Gpio calls on an edge of an input pin (see Gpio).

public interface GpioCallback
{
	// An edge on gpio; false stops the callback from being called again.
	boolean onGpioEdge(Gpio gpio);

	void onGpioError(Gpio gpio, int error);
}
