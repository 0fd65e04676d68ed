package app.nav;

// Stand-in for the navigation application (TomTom NavApp), the host app that NavAppClient
// connects to; it is not on this machine. It holds what the client reads of it when it connects:
// the device's capabilities and the app's settings, as the JSON text the host sends. A run sets
// them as the host would report them.

public class NavApp
{
	public static String capabilities = "{}";
	public static String settings = "{}";
}
