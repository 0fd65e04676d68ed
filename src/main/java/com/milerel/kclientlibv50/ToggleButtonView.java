package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ToggleButton;

/**
 * Toggle button of a TOGGLE-style toggle field; it can draw a one-pixel border.
 */
public class ToggleButtonView extends ToggleButton {
	boolean drawBorder = false;
	Paint paint = new Paint();

	public ToggleButtonView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawn after the background and before the button's text, inset so the stroke stays
		// inside.
		if (drawBorder)
			canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, paint);
		super.onDraw(canvas);
	}
}
