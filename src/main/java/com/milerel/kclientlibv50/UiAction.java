package com.milerel.kclientlibv50;

/**
 * A piece of work that CUtil.runOnUiThread runs on a form's UI handler (it is posted there as a
 * Runnable).
 */
public interface UiAction extends Runnable
{
	/**
	 * Same signature as Runnable.run, so a UiAction can be posted as a Runnable.
	 */
	void run();
}
