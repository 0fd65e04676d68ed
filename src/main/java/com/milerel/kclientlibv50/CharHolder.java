package com.milerel.kclientlibv50;

//
// Holds a single char
//
public class CharHolder {
	//variables
	char value; 
	
	//constructor
	public CharHolder(char defaultval) {
		// Stores the initial char.
		value = defaultval;
	}
}
