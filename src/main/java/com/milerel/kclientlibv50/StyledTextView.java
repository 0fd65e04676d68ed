/*
 * When standardBorder is set, draws a stroke rectangle inset one pixel, in the Paint's default
 * colour, under the text. The Paint is created on the first bordered draw.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * TextView that can draw the standard one-pixel border around itself.
 */
public class StyledTextView extends TextView {
	boolean standardBorder = false;
	Paint borderPaint = null;

	public StyledTextView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (standardBorder) {
			if (borderPaint == null) {
				borderPaint = new Paint();
				borderPaint.setStyle(Paint.Style.STROKE);
			}
			canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, borderPaint);
		}
		super.onDraw(canvas);
	}
}
