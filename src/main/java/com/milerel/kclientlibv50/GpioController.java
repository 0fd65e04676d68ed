/*
 * Wraps the Android Things peripheral manager in static calls keyed by pin name. Each call returns
 * 0 on success, -1 on an exception and -2 when the named pin was not opened, leaving the message
 * in lastError. A pin must go through openGpio before configureGpio, readGpio or writeGpio.
 * Configuring a pin as input registers one shared callback for both edges, which turns each edge
 * into an S_(11) event on the form dialogs chosen through setEdgeEvent. reset closes the pins and
 * clears all shared state, so the next call builds the manager and callback anew.
 */
package com.milerel.kclientlibv50;

import com.google.android.things.pio.Gpio;
import com.google.android.things.pio.GpioCallback;
import com.google.android.things.pio.PeripheralManager;

import java.util.Hashtable;
import java.util.List;

// Interface to Android Things to use GPIOs
public class GpioController {
	static PeripheralManager peripheralManager = null;
	static Hashtable<String, Gpio> openGpios = null;
	static GpioCallback edgeCallback = null;
		
	/**
	 * UNDEFINED makes the callback ignore edges. All delivers to the top form and then each parent
	 * in turn, and any other mode delivers to the single dialog that findEventDialog picks.
	 */
	static CMyFormDlg.FocusMode edgeMode = CMyFormDlg.FocusMode.UNDEFINED;
	static String edgeLabel = "";
	static String edgeValueLabel = "";

	public enum GpioDirection {
		IN,
		OUT
	}

	/**
	 * Creates the manager, pin table and callback together on first use; every entry point except
	 * setEdgeEvent and reset calls this first.
	 */
	static void ensureInitialized () {
		if(peripheralManager==null) {
			peripheralManager = PeripheralManager.getInstance();
			openGpios = new Hashtable<String, Gpio>();
			edgeCallback = new GpioCallback() {
				@Override
				public boolean onGpioEdge (Gpio gpio) {
					try {
						if(edgeMode == CMyFormDlg.FocusMode.UNDEFINED) {
							return true;
						}
						// The level is read once, so every dialog notified for this edge gets the
						// same value.
						boolean value = gpio.getValue();
						CMyFormDlg dlg;
						if(edgeMode == CMyFormDlg.FocusMode.All) {
							dlg = CDadosCarregados.topForm;
						}
						else {
							dlg = CMyFormDlg.findEventDialog(CDadosCarregados.topForm, "S_(11)", edgeMode);
						}
						while(dlg != null) {
							if(dlg.getEventFlag("S_(11)")) {
								// Parameter 0 carries the pin name with its isExpr flag set, and
								// parameter 1 carries the level as "1" or "0" with the flag
								// cleared.
								String[] paramNames = new String[2];
								String[] paramValues = new String[2];
								boolean[] isExpr = new boolean[2];
								paramNames[0] = edgeLabel;
								paramValues[0] = gpio.getName();
								isExpr[0] = true;
								paramNames[1] = edgeValueLabel;
								paramValues[1] = value?"1":"0";
								isExpr[1] = false;
								ActionDialog action = new ActionDialog(dlg.uiHandler, dlg);
								action.blocking = false;
								action.runEvent(dlg.formId, -2, "S_(11)", paramNames, paramValues, isExpr, null);
							}
							if(edgeMode != CMyFormDlg.FocusMode.All) {
								break;
							}
							else {
								dlg = dlg.parentForm;
							}
						}
					}
					catch(Exception ex) {
					}
					// Returning true keeps the callback registered for later edges.
					return true;
				}

				@Override
				public void onGpioError (Gpio gpio, int error) {
				}
			};
		}
	}

	static String lastError = "";
	
	static int openGpio (String gpioName) {
		try {
			ensureInitialized();
			Gpio gpio = openGpios.get(gpioName);
			if(gpio!=null) {
				// An already open pin is closed and reopened, so calling openGpio again drops its
				// earlier direction and callback.
				try { gpio.unregisterGpioCallback(edgeCallback); } catch(Exception ex) {}
				gpio.close();
				openGpios.remove(gpioName);
			}
			gpio = peripheralManager.openGpio(gpioName);  // não se esquecer de fechar com closeGpio
			openGpios.put(gpioName, gpio);
			return 0;
		}
		catch(Exception ex) {
			lastError = CUtil.getExceptionMessage(ex);
			return -1;
		}
	}

	static int configureGpio (String gpioName, GpioDirection direction) {
		try {
			ensureInitialized();
			Gpio gpio = openGpios.get(gpioName);
			if(gpio==null) {
				lastError = "GPIO "+gpioName+" not open!";
				return -2;
			}
			// Unregistering first means a repeated input setup never registers the callback twice,
			// and a pin switched to output stops getting edge events.
			try { gpio.unregisterGpioCallback(edgeCallback); } catch(Exception ex) {}
			try { gpio.setActiveType(Gpio.ACTIVE_HIGH); } catch(Exception ex) {}
			gpio.setDirection(direction==GpioDirection.IN ? Gpio.DIRECTION_IN : Gpio.DIRECTION_OUT_INITIALLY_LOW);
			if(direction==GpioDirection.IN) {
				gpio.setEdgeTriggerType(Gpio.EDGE_BOTH);
				gpio.registerGpioCallback(edgeCallback);
			}
			return 0;
		}
		catch(Exception ex) {
			lastError = CUtil.getExceptionMessage(ex);
			return -1;
		}
	}

	static int closeGpio (String gpioName) {
		try {
			ensureInitialized();
			Gpio gpio = openGpios.get(gpioName);
			if(gpio!=null) {
				try { gpio.unregisterGpioCallback(edgeCallback); } catch(Exception ex) {}
				gpio.close();
				openGpios.remove(gpioName);
			}
			return 0;
		}
		catch(Exception ex) {
			lastError = CUtil.getExceptionMessage(ex);
			return -1;
		}
	}

	// Sets which forms receive the edge event and the parameter names used for it
	static int setEdgeEvent (CMyFormDlg.FocusMode mode, String label, String valueLabel) {
		try {
			edgeMode = mode;
			edgeLabel = label;
			edgeValueLabel = valueLabel;
			return 0;
		}
		catch(Exception ex) {
			lastError = CUtil.getExceptionMessage(ex);
			return -1;
		}
	}

	/**
	 * Example: pins A and B with sep "," give out "A,B" and a count of 2; an empty list gives ""
	 * and 0.
	 */
	static int joinGpioList (StringHolder out, IntHolder outCount, String sep) {
		try {
			ensureInitialized();
			out.value = "";
			outCount.value = 0;
			List<String> list = peripheralManager.getGpioList();
			for(String item : list) {
				if(outCount.value > 0) {
					out.value += sep;
				}
				outCount.value++;
				out.value += item;
			}
			return 0;
		}
		catch(Exception ex) {
			lastError = CUtil.getExceptionMessage(ex);
			return -1;
		}
	}

	static int readGpio (String gpioName, IntHolder out) {
		try {
			ensureInitialized();
			Gpio gpio = openGpios.get(gpioName);
			if(gpio==null) {
				lastError = "GPIO "+gpioName+" not open!";
				return -2;
			}
			out.value = gpio.getValue() ? 1 : 0;
			return 0;
		}
		catch(Exception ex) {
			lastError = CUtil.getExceptionMessage(ex);
			return -1;
		}
	}

	static int writeGpio (String gpioName, int value) {
		try {
			ensureInitialized();
			Gpio gpio = openGpios.get(gpioName);
			if(gpio==null) {
				lastError = "GPIO "+gpioName+" not open!";
				return -2;
			}
			// Any nonzero value drives the pin high, so 5 acts like 1.
			gpio.setValue(value != 0);
			return 0;
		}
		catch(Exception ex) {
			lastError = CUtil.getExceptionMessage(ex);
			return -1;
		}
	}

	static void reset () {
		if(openGpios!=null) {
			for(Gpio gpio : openGpios.values()) {
				try {
					gpio.unregisterGpioCallback(edgeCallback);
				}
				catch(Exception ex) {
				}
				try {
					gpio.close();
				}
				catch(Exception ex) {
				}
			}
		}
		openGpios = new Hashtable<String, Gpio>();
		peripheralManager = null;
		edgeCallback = null;
		edgeMode = CMyFormDlg.FocusMode.UNDEFINED;
		edgeLabel = "";
		edgeValueLabel = "";
	}
}
