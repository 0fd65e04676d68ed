package com.milerel.kclientlibv50;

import android.view.KeyEvent;

/**
 * The app's key codes, the ones key actions (MFACT.ACTEVN) and X15 scripts are written with: the
 * designer's virtual-key codes (Enter 13, Esc 27, arrows 37..40, '0'..'9' 48..57, 'A'..'Z'
 * 65..90, F1..F12 112..123...). A key that has none (device keys such as a scanner trigger)
 * gets 1000 + its Android key code.
 */
public class KeyCodes
{
	// the app key code of an Android key code
	public static int fromKeyCode(int keyCode)
	{
		// The Android ranges are contiguous, so an offset maps them: KEYCODE_5 gives 53, and
		// KEYCODE_C gives 67.
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
			return 48 + keyCode - KeyEvent.KEYCODE_0;
		if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z)
			return 65 + keyCode - KeyEvent.KEYCODE_A;
		if (keyCode >= KeyEvent.KEYCODE_F1 && keyCode <= KeyEvent.KEYCODE_F12)
			return 112 + keyCode - KeyEvent.KEYCODE_F1;
		// Numpad digits give 96..105, apart from the top-row digits.
		if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9)
			return 96 + keyCode - KeyEvent.KEYCODE_NUMPAD_0;
		switch (keyCode)
		{
		// Android's DEL is backspace (8); FORWARD_DEL is Delete (46).
		case KeyEvent.KEYCODE_DEL: return 8;
		case KeyEvent.KEYCODE_TAB: return 9;
		// Enter, numpad Enter and the D-pad centre all give 13.
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_NUMPAD_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER: return 13;
		case KeyEvent.KEYCODE_ESCAPE: return 27;
		case KeyEvent.KEYCODE_SPACE: return 32;
		case KeyEvent.KEYCODE_PAGE_UP: return 33;
		case KeyEvent.KEYCODE_PAGE_DOWN: return 34;
		case KeyEvent.KEYCODE_MOVE_END: return 35;
		case KeyEvent.KEYCODE_MOVE_HOME: return 36;
		case KeyEvent.KEYCODE_DPAD_LEFT: return 37;
		case KeyEvent.KEYCODE_DPAD_UP: return 38;
		case KeyEvent.KEYCODE_DPAD_RIGHT: return 39;
		case KeyEvent.KEYCODE_DPAD_DOWN: return 40;
		case KeyEvent.KEYCODE_INSERT: return 45;
		case KeyEvent.KEYCODE_FORWARD_DEL: return 46;
		case KeyEvent.KEYCODE_NUMPAD_MULTIPLY: return 106;
		case KeyEvent.KEYCODE_NUMPAD_ADD: return 107;
		case KeyEvent.KEYCODE_NUMPAD_SUBTRACT: return 109;
		case KeyEvent.KEYCODE_NUMPAD_DOT: return 110;
		case KeyEvent.KEYCODE_NUMPAD_DIVIDE: return 111;
		}
		// Any other key gives 1000 plus its Android code; for example, 103 gives 1103.
		return 1000 + keyCode;
	}
}
