package com.milerel.kclientlibv50;

import android.webkit.JavascriptInterface;

/**
 * Result of one JavaScriptRunner run, filled from the page through the KJavaCallbackK bridge.
 * m_done: 0 running, 1 result received, -1 load failed, -2 page error.
 */
class JSReturn
{
	volatile int m_done = 0;
	String m_result = "";
	String m_errorMsg = "";
	String m_consoleOutput = "";

	/**
	 * The page calls this off the UI thread. m_done is volatile and written last, so a reader that
	 * sees 1 also sees m_result.
	 */
	@JavascriptInterface
	public void returnResult(String value)
	{
		m_result = value;
		m_done = 1;
	}
}
