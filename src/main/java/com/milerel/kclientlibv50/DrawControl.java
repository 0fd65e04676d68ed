package com.milerel.kclientlibv50;

/**
 * Host control of a SignatureView drawing pad: which touch events go to the form script, and
 * whether the user may draw.
 */
abstract class DrawControl extends FormControl2
{
	boolean raiseTouchDown = false;
	boolean raiseTouchMove = false;
	boolean raiseTouchUp = false;
	boolean editable = true;
}
