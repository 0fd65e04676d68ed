package com.milerel.kclientlibv50;

/**
 * Names of the scanner drivers' parameters and their values, compared ignoring case. The data
 * format says how a scan's bytes become text: UTF-8, ANSI (Windows-1252), hexadecimal, or by
 * default as the scanner's SDK gives them.
 */
public class ScannerConstants
{
	/**
	 * Its value is one of the FORMAT_ names below, matched ignoring case.
	 */
	static final String PARAM_DATA_FORMAT = "DataFormat";
	static final String FORMAT_DEFAULT = "Default";
	static final String FORMAT_UTF8 = "UTF8";
	static final String FORMAT_ANSI = "ANSI";
	static final String FORMAT_HEX = "Hex";
}
