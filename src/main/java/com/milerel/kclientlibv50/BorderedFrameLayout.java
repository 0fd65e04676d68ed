/*
 * Lays out children as a FrameLayout, and can optionally draw a thin rectangular border and ignore
 * touches. The package-visible flags showBorder and touchEnabled are read on each draw and each
 * touch event.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class BorderedFrameLayout extends FrameLayout
{
  boolean showBorder = false;

  boolean touchEnabled = true;

  public BorderedFrameLayout(Context context)
  {
    super(context);
  }

  Paint borderPaint = null;

  @Override
  protected void onDraw(Canvas canvas)
  {
    if( showBorder )
    {
      // The Paint is created on the first bordered draw and reused on later draws.
      if( borderPaint == null )
      {
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
      }

      // Insetting by one pixel keeps the stroke inside the view's bounds.
      canvas.drawRect(1,1,this.getWidth()-1,this.getHeight()-1,borderPaint);
    }

    super.onDraw(canvas);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Returning true marks the event as consumed, so it is not passed to the parent.
    if( !touchEnabled ) return true;

    return super.onTouchEvent(event);
  }
}
