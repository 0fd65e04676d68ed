/*
 * A LinearLayout that, while drawBorder is set, strokes a rectangle inset by one pixel on the
 * left, right and bottom edges before drawing its children.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.LinearLayout;

public class BorderedLinearLayout extends LinearLayout {

	Paint p=new Paint();
	boolean drawBorder=true;

	public BorderedLinearLayout(Context context) {
		super(context);
		// Stroke style makes drawRect outline the rectangle instead of filling it.
		p.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas c) {
		if (drawBorder)
			c.drawRect(1,0,getWidth()-1,getHeight()-1,p);
        super.onDraw(c);
	}
}
