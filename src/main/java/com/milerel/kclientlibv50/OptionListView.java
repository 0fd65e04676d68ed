package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * List shown by a ComboBoxFieldView. Item clicks (the user's choices) go to the field's
 * selectItem with no gesture key; a selection the list moves by itself (a new adapter, a set
 * value, keys) is no choice and is not reported. Touches are ignored while the form is blocked.
 * It can draw a one-pixel border around itself.
 */
public class OptionListView extends ListView
{
	ComboBoxFieldView field;
	public boolean drawBorder = false;
	Paint paint = new Paint();

	public OptionListView(ComboBoxFieldView field, Context context)
	{
		super(context);
		this.field = field;
		paint.setStyle(Paint.Style.STROKE);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only item clicks come here. Selection moves made by setSelection or by keys fire
				// no item click.
				OptionListView.this.field.selectItem(position, "");
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Returning true consumes the event, so neither the list nor its rows see any touch while
		// the form is blocked.
		if (field.owner.stopRequested) return true;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The field sets a one-pixel padding with the border, so the rows leave the edges free.
		if (drawBorder)
			canvas.drawRect(0.0F, 0.0F, getWidth() - 1, getHeight() - 1, paint);
		super.onDraw(canvas);
	}
}
