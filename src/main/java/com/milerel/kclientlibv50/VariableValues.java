/*
 * Holds parallel flag and string arrays with a count.
 */
package com.milerel.kclientlibv50;

public class VariableValues
{
	// Variables
	//--------------------------------------------------
	boolean flags[];
	String strings[];
	int count;
}
