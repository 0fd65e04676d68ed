package com.StarMicronics.jasura;

// Stand-in for the obfuscated listener interface com.StarMicronics.jasura.a_2 of Star Micronics'
// StarIO library (not served), as DataReadListener implements it: the device calls a() when a
// waiting read may go on and b() when it has data to read.
public interface a_2
{
	void a();

	void b();
}
