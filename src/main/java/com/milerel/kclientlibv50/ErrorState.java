package com.milerel.kclientlibv50;

/**
 * The error of an expression or query run: a status, an error code, the message and its details.
 * All zero / empty means no error.
 */
public class ErrorState
{
	/**
	 * Zero with an empty message and details means no error; anything else is an error.
	 */
	int status;
	int code;
	/**
	 * Starts empty, not null, so message and details can be read without a null check.
	 */
	String message = "";
	String details = "";
}
