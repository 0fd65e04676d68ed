package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.TableLayout;

/**
 * TableLayout that swallows touch events while the form is blocked and can
 * draw a border around itself.
 * */
public class LockableTableLayout extends TableLayout {
	CMyFormDlg form = null;
	RadioOptionButton[] cells = null;
	boolean showBorder = false;
	Paint borderPaint = null;

	public LockableTableLayout(CMyFormDlg form,
			Context context) {
		super(context);

		this.form = form;
	}

	/**
	 * Draws the border, if enabled, before the table itself.
	 * */
	@Override
	protected void onDraw(Canvas canvas) {
		// draw a border around the table if enabled
		if (this.showBorder) {
			if (this.borderPaint == null) {
				this.borderPaint = new Paint();
				this.borderPaint.setStyle(Paint.Style.STROKE);
			}

			// Inset by one pixel so the stroke stays inside the view bounds.
			canvas.drawRect(1.0F, 1.0F, (float) (this.getWidth() - 1),
					(float) (this.getHeight() - 1), this.borderPaint);
		}

		super.onDraw(canvas);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (this.form.stopRequested) {
			// While the form is blocked, touches are consumed here so child cells never receive
			// them.
			return true;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (this.form.stopRequested) {
			return true;
		} else {
			return super.onTouchEvent(ev);
		}
	}
}
