package com.milerel.kclientlibv50;

/**
 * One action of an event (an MFACT row): its arguments (ACTPAR) and its id (ACTIDA). The action
 * number (ACTACT) is kept beside it by the owner of the list.
 */
public class ScriptCommand
{
	/**
	 * Starts as an empty string, never null, so an action with no arguments reads without a check.
	 */
	String parameter = "";
	int actionId;
}
