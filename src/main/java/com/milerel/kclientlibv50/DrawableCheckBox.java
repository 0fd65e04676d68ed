/*
 * Check box that can outline itself: when drawBorder is set, onDraw strokes a rectangle inset by
 * one pixel before the normal check box drawing. The state-list, image and aspect fields are plain
 * holders with no logic in this class.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.CheckBox;

public class DrawableCheckBox extends CheckBox
{
    Paint paint = new Paint();
    boolean drawBorder = false;
    StateListDrawable stateList = null;
    int[] uncheckedState = null;
    int[] checkedState = null;
    BitmapDrawable checkedImage = null;
    BitmapDrawable uncheckedImage = null;
    double checkedAspect = 1.0D;
    double uncheckedAspect = 1.0D;

    public DrawableCheckBox(Context context)
    {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Drawn first so the check box content paints over the outline; the paint was set to
        // stroke in the constructor.
        if (drawBorder)
            canvas.drawRect(1.0F, 1.0F, getWidth() - 1, getHeight() - 1, paint);
        super.onDraw(canvas);
    }
}
