/*
 * A WebView that can draw a border and ignore touches: onDraw strokes a rectangle over the page
 * when drawBorder is set.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.webkit.WebView;

public class LockableWebView extends WebView
{   
	//
	Paint borderPaint = new Paint();
	boolean drawBorder = false;
	public boolean touchEnabled = true;
	
	//constructor
	public LockableWebView(Context c)
	{
        super(c);
        borderPaint.setStyle(Paint.Style.STROKE);
	}
	
	//onDraw override
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(drawBorder)
		{
			canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, borderPaint);
		}
	}
    
	//
	//onTouchEvent override
	//
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{			  
		if ( !touchEnabled )
		{
			// Returning true consumes the event, so the page never receives touches while
			// touchEnabled is false.
			return true;
		}
		return super.onTouchEvent(event);			
	}
}
