package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

//===============================================================
//
// A FormLayout is basically an AbsoluteLayout.
//
//  If DrawBorder is set, a border will be drawn on this layout's canvas
//  If FixedWidth or FixedHeight are set, they override the measured
//    dimensions.
//===============================================================

//
// FormLayout
//  Inherits from Android's AbsoluteLayout
//
public class FormLayout extends AbsoluteLayout {
	//
	// Variables and member objects
	//
	CMyFormDlg form = null;
	/**
	 * The border is drawn only when this is set; the paint is created lazily in onDraw or
	 * setBorderColor.
	 */
	boolean drawBorder = false;
	FormPage owner = null;
	/**
	 * A value of -1 or any non-positive value means no override; a positive value forces an exact
	 * measure spec.
	 */
	int fixedWidth = -1;
	int fixedHeight = -1;
	RecordGridControl selectionHandler = null;
	
	//
	// OnDraw-related members
	//
	Paint borderPaint = null;
	
	//
	// Constructor
	//
	public FormLayout(CMyFormDlg form, FormPage owner, Context ctx)
	{
		super(ctx);
		this.form = form;
		this.owner = owner;
		//Handler for 'dummy' onClick
		this.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view) {}
		});
	}
	
	//
	// setBorderColor: Used to set border color
	//
	public void setBorderColor(int color)
	{
		if(borderPaint == null) {
			borderPaint = new Paint();
			borderPaint.setStyle(Paint.Style.STROKE);
		}
		borderPaint.setColor(color);
	}
	
	//
	// OnDraw (optionally draw border)
	//
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(drawBorder)
		{
    		if(borderPaint == null) {
    			borderPaint = new Paint();
    			borderPaint.setStyle(Paint.Style.STROKE);
		}
			// Inset by 1 px so the stroke stays inside the view bounds.
			canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, borderPaint);
		}
		super.onDraw(canvas);
	}
	
	//
	// onMeasure (optionally substitute manually set dimensions)
	//
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{  
		//Override width?
		if(fixedWidth > 0) {
			
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(fixedWidth, MeasureSpec.EXACTLY);
			
		}
		//override height?
		if(fixedHeight > 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY);
		}
		//call superclass
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	//
	// onInterceptTouchEvent: Detect and react to clicks
	//
	@Override 
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		//When stopRequested, swallow all touches
		if (form.stopRequested) return true;
		//
		if (selectionHandler != null && event.getAction() == MotionEvent.ACTION_UP)
		{
			// On finger-up, the grid row holding this layout is selected, including taps that land
			// on child views.
			int idx = selectionHandler.gridView.getChildAdapterPosition(this);
			selectionHandler.selectRecord(idx, false);
		}
		return super.onInterceptTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		//When stopRequested, swallow all touches
		if (form.stopRequested) return true;
		//
	   	if (selectionHandler != null && event.getAction() == MotionEvent.ACTION_UP)
		{
			int idx = selectionHandler.gridView.getChildAdapterPosition(this);			
			selectionHandler.selectRecord(idx, false);
		} 
	    return super.onTouchEvent(event);
	}
}
