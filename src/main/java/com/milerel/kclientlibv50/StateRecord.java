package com.milerel.kclientlibv50;

//This is a holder for a state record.
public class StateRecord
{
	/**
	 * Plain field holder with package access; it keeps no rules of its own.
	 */
	Object			payload;
	boolean			pinned;
	boolean			dirty;
	int				index;
	int				length;
	int				capacity;
}
