/*
 * Runs a JavaScript snippet in an off-screen WebView and hands its return value back to a caller
 * that blocks until it finishes. evaluateScript wraps the script in a function that the page's
 * onload passes to the JSReturn object registered as "KJavaCallbackK", loads the page on the UI
 * thread, then polls result.m_done. m_done is 0 while running, -1 when building or loading the
 * page threw, and -2 for a page error or a page that finished without a result. Any value above 0
 * ends the wait with m_result as the value. Console messages collect in m_consoleOutput and are
 * appended to the error text.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class JavaScriptRunner {

	WebView webView = null;
	JSReturn result = new JSReturn();
	
	/**
	 * If setup fails here, webView stays null and evaluateScript retries the setup on the UI
	 * thread.
	 */
	public JavaScriptRunner (Context ctx) {
		try {
			setupWebView(ctx);
		} catch (Exception ex) {
			webView = null;
		}
	}
	
	private void setupWebView(Context ctx) {
        webView = new WebView(ctx);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            	// If m_done is still 0 when the page finishes, load() never called back, so the
            	// console output becomes the error.
            	if (result.m_done == 0) {
            		result.m_errorMsg =
            				"Execution finished without any result!\r\n"
            				+ result.m_consoleOutput;
            		result.m_done = -2;
            	}
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
            		String failingUrl) {
            	result.m_errorMsg = description;
            	if (result.m_consoleOutput.length() > 0)
            		result.m_errorMsg += "\r\n" + result.m_consoleOutput;
            	result.m_done = -2;
            }
        });
        
        webView.setWebChromeClient(new WebChromeClient() {
        	@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        		if (result.m_consoleOutput.length() > 0)
        			result.m_consoleOutput += "\r\n";
	        	result.m_consoleOutput += consoleMessage.message();
				return true;
			}
        	@Override
        	public void onGeolocationPermissionsShowPrompt(
        			String origin, GeolocationPermissions.Callback callback) {
        	    // Geolocation requests are granted for any origin, and the grant is retained.
        	    callback.invoke(origin, true, true);
        	}
        });
        
        // The page script reaches result under this name; its returnResult call is the only
        // success path.
        webView.addJavascriptInterface(result, "KJavaCallbackK");
	}
	
	public boolean evaluateScript(final String script,
			Handler handler, final StringHolder value,
			final StringHolder errorMsg, final Context ctx) {
		// Reset before posting, so the poll loop below cannot see the state of a previous run.
		result.m_done = 0;
        result.m_consoleOutput = "";
        CUtil.runOnUiThread(true, handler, new UiAction() {
			@Override
	        public void run() {
				boolean webViewReady = false;
				try {
					if (webView == null) {
						setupWebView(ctx);
					}
					webViewReady = true;
					// The script is a function body and needs a return to give a value; for
					// example, "return 1+2;" runs as (function () {return 1+2;})() and its result
					// is passed to returnResult.
					String html = "<html><head><script>function load(){"
						+ "KJavaCallbackK.returnResult((function () {"
						+ script + "})());}</script></head>"
						+ "<body onload=\"load()\"></body></html>";
					byte[] data = html.getBytes("UTF-8");
					// The page is sent base64-encoded, so characters in the script pass to the
					// WebView unchanged.
					String base64 = Base64.encodeToString(data, Base64.DEFAULT);
					webView.loadData(base64, "text/html; charset=utf-8", "base64");
				} catch (Exception ex) {
					errorMsg.value = ex.getMessage();
					result.m_done = -1;
					// Drop the web view only if setting it up failed
					if (!webViewReady) {
						webView = null;
					}
				}
			}
        });

        // This keeps looping until we get a result from the javascript.
        // Allow up to a 50 second wait.
        int numLoops = 0;
        while (result.m_done == 0) {
        	++numLoops;
        	if (numLoops > 1000) {
        		errorMsg.value = "Timeout waiting for javascript to execute!";
        		return false;
        	}
        	CUtil.Sleep(50);
        }
        // For -1 the exception message is already in errorMsg; for -2 it comes from result.
        if (result.m_done == -2)
        	errorMsg.value = result.m_errorMsg;

        if (result.m_done < 0)
        	return false;
        
        value.value = result.m_result;
		return true;
	}

}
