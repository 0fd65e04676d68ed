/*
 * Implements the a_2 callback interface. While enabled, a() clears suspended and b() sets it, and
 * each wakes one thread waiting on lock. While disabled, b() reads data from starDevice and shows
 * any non-null result in the top form's target dialog, treating a read failure as no data.
 */
package com.milerel.kclientlibv50;

public class DataReadListener implements com.StarMicronics.jasura.a_2 {
	final Object lock = new Object();
	volatile boolean suspended = false;
	volatile boolean enabled = false;


	@Override
	public void a() {
		if (enabled) {
			suspended = false;
			synchronized (lock) {
				lock.notify();
			}
		}
	}

	@Override
	public void b() {
		if (enabled) {
			suspended = true;
			synchronized (lock) {
				lock.notify();
			}
		} else {
			String s1 = null;
			try {
				s1 = CDadosCarregados.starDevice.readData();
			} catch (Exception e) {
				// ignore
			}
			if (s1 != null) {
				CDadosCarregados.topForm.showTargetDialog
						(CDadosCarregados.scanTargetName, s1, CDadosCarregados.scanTargetValue, "", false, "", "");
			}
		}
	}
}
