package com.milerel.kclientlibv50;

/**
 * Settings of the running app.
 */
class AppSettings
{
	// The session object when the app serves several sessions at once; null in a single-session run.
	static Object session = null;
}
