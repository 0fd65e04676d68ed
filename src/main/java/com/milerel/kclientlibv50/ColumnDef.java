/*
 * Holds the metadata of one column: its names and display text, formatting, value limits, size and
 * state flags.
 */
package com.milerel.kclientlibv50;

public class ColumnDef {
	//properties
	String name; 
	String label; 
	String mask; 
	int precision; 
	Object defaultValue; 
	String caption; 
	String hint; 
	String format; 
	String tooltip;
	int minValue; 
	int maxValue;
	//
	int order, dataType, length, scale;
	//
	boolean required, readOnly, hidden, nullable;	
}
