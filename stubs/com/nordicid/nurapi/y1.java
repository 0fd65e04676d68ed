package com.nordicid.nurapi;

// Stand-in for a Nordic ID NurApi event class (com.nordicid.nurapi), obfuscated name y1: the reader
// switched to antenna b.

public class y1
{
	public int b;

	public y1(int antenna)
	{
		b = antenna;
	}
}
