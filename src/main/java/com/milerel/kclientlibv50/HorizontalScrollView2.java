package com.milerel.kclientlibv50;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller of a scroll area or a table; it swallows touches while the form is
 * blocked.
 */
public class HorizontalScrollView2 extends HorizontalScrollView {
	FormControl2 host = null;

	public HorizontalScrollView2(FormControl2 host, Context context) {
		super(context);
		this.host = host;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While stopRequested, every touch is intercepted so children never get it, and
		// onTouchEvent consumes it without scrolling.
		if (host.owner.stopRequested)
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (host.owner.stopRequested)
			return true;
		return super.onTouchEvent(ev);
	}
}
