/*
 * Keeps the camera field's position and size for two layouts and copies them onto a
 * BorderedFrameLayout while one is attached. Each geometry setter stores the design value in the
 * BoxRect chosen by owner.layoutIndex, then, if a frame exists, converts it with
 * owner.convertCoordinates (1 for horizontal, 2 for vertical) into the frame's layout params.
 * attachTo creates or reuses the frame, reapplies every stored visual setting to it, and either
 * adds it to the parent or resets its params. Value and shown text live only in fields. A tap
 * listener is installed only when attachTo finds hasClickAction set.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;
import android.widget.AbsoluteLayout;

//
// FormControl: camera view field (type 17). Its BorderedFrameLayout is where the camera decoder
// puts its preview, fitted inside the border.
//
public class FormControl extends FormControl2
{
	/**
	 * Null before attachTo and after detach; most setters check it, so stored values can change
	 * while no view exists.
	 */
	public BorderedFrameLayout frame = null;
	boolean hasClickAction;
	/** PGDSCS and PGDKDA flags of the scan results. */
	public boolean arrayFixed = false;
	public boolean arrayGroupBy = false;
	/** Last value given by a script (property 61). */
	public int sliderValue = 0;

	public FormControl()
	{
		typeCode = 17;
		layer = 0;
		// One rectangle per layout, indexed by owner.layoutIndex, so a change made in one layout
		// leaves the other untouched.
		rects = new BoxRect[2];
		rects[0] = new BoxRect();
		rects[1] = new BoxRect();
		caption = "";
	}

	public void setSliderValue(int value)
	{
		sliderValue = value;
	}

	@Override
	public void setHeight(int new_size)
	{
		// Scaling happens only in layout 1 with layoutMode 2, and the scaled number is what gets
		// stored, so getHeight returns it rather than the value passed in.
		if (owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2)
			new_size = owner.scaleHeightValue(new_size);
		rects[owner.layoutIndex].setHeight(new_size);
		if (frame != null)
		{
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)frame.getLayoutParams();
			// Vertical values use conversion mode 2; width and x use 1.
			lp.height = owner.convertCoordinates(new_size, 2);
			frame.setLayoutParams(lp);
		}
	}

	@Override
	public void setAlignment(Alignment new_alignment)
	{
		anchorPosition = new_alignment;
	}

	@Override
	public void setForeColor(String new_color)
	{
		// The border is drawn in the text colour.
		foreColor = new_color;
		if (frame != null)
		{
			if (frame.borderPaint == null)
			{
				// The paint is made on first use with STROKE style, so only an outline is drawn in
				// that colour.
				frame.borderPaint = new Paint();
				frame.borderPaint.setStyle(Paint.Style.STROKE);
			}
			frame.borderPaint.setColor(CUtil.parseColor(new_color, owner.tablePrefix));
			frame.invalidate();
		}
	}

	@Override
	public void setValue(String s)
	{
		// The value is only stored, never shown; getValue returns it unchanged.
		tag = s;
	}

	@Override
	public void setWidth(int new_size)
	{
		if (owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2)
			new_size = owner.scaleWidthValue(new_size);
		rects[owner.layoutIndex].setWidth(new_size);
		if (frame != null)
		{
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)frame.getLayoutParams();
			lp.width = owner.convertCoordinates(new_size, 1);
			frame.setLayoutParams(lp);
		}
	}

	@Override
	public void setX(int new_coord)
	{
		if (owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2)
			new_coord = owner.scaleWidthValue(new_coord);
		rects[owner.layoutIndex].setX(new_coord);
		if (frame != null)
		{
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)frame.getLayoutParams();
			lp.x = owner.convertCoordinates(new_coord, 1);
			frame.setLayoutParams(lp);
		}
	}

	@Override
	public void setY(int new_coord)
	{
		if (owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2)
			new_coord = owner.scaleHeightValue(new_coord);
		rects[owner.layoutIndex].setY(new_coord);
		if (frame != null)
		{
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)frame.getLayoutParams();
			lp.y = owner.convertCoordinates(new_coord, 2);
			frame.setLayoutParams(lp);
		}
	}

	@Override
	public void refresh()
	{
	}

	@Override
	public void setViewShown(boolean enabled)
	{
		if (frame != null)
			frame.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Uses frame without a null check, so it must only be called while a frame is attached, as
	 * attachTo does.
	 */
	public void setId(int new_id)
	{
		viewId = new_id;
		frame.setId(new_id);
	}

	@Override
	public void setEventFlags(String new_hint)
	{
		// "X1" enables the tap event.
		hasClickAction = false;
		// The flag is cleared first, so a new hint without X1 turns the tap off; the match ignores
		// case, so "x1" also counts.
		CMyToken tk = new CMyToken(new_hint, CDadosCarregados.tokenSeparator);
		while (tk.HasTokens())
			if (tk.GetNextToken().equalsIgnoreCase("X1")) hasClickAction = true;
	}

	@Override
	public boolean attachTo(AbsoluteLayout parent, int next_id, Context context, View existing_View)
	{
		// Detaching first removes the old frame's click listener before another frame takes its
		// place.
		if (frame != null) detach();
		if (existing_View == null)
			frame = new BorderedFrameLayout(context);
		else
			frame = (BorderedFrameLayout)existing_View;
		// ViewGroups skip their own drawing by default; clearing the flag lets the frame draw, and
		// so its border.
		frame.setWillNotDraw(false);
		// Replays the stored settings now that frame is set; each of these setters did nothing to
		// a view before.
		setVisible(visible);
		setForeColor(foreColor);
		setBackColor(backColor);
		setOpacity(opacity);
		setEditable(enabled);
		setBorderStyle(borderStyle);
		// A new frame needs an id and a place in the parent; a reused one is already added, so
		// only its layout params are rebuilt.
		if (existing_View == null)
		{
			setId(next_id);
			parent.addView(getView(), next_id, new AbsoluteLayout.LayoutParams(
					owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1),
					owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2),
					owner.convertCoordinates(rects[owner.layoutIndex].getX(), 1),
					owner.convertCoordinates(rects[owner.layoutIndex].getY(), 2)));
		}
		else
			reset();
		if (hasClickAction)
		{
			frame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Taps are ignored while the form is stopped; otherwise event X1 runs for this
					// control's ordinal on the form.
					if (!owner.stopRequested)
						new ActionDialog(new Handler(), owner).runEvent(owner.formId, ordinal, "X1");
				}
			});
		}
		return true;
	}

	@Override
	public boolean detach()
	{
		if (frame != null)
			frame.setOnClickListener(null);
		// After this, setters only update stored values until the next attachTo.
		frame = null;
		return true;
	}

	@Override
	public String getShownText()
	{
		return shownText;
	}

	@Override
	public int getItemCount()
	{
		return 0;
	}

	@Override
	public int getHeight()
	{
		return rects[owner.layoutIndex].getHeight();
	}

	@Override
	public View getView()
	{
		return frame;
	}

	@Override
	public String getValue()
	{
		return tag;
	}

	@Override
	public int getWidth()
	{
		return rects[owner.layoutIndex].getWidth();
	}

	@Override
	public int getX()
	{
		return rects[owner.layoutIndex].getX();
	}

	@Override
	public int getY()
	{
		return rects[owner.layoutIndex].getY();
	}

	@Override
	public void reset()
	{
		if (frame != null)
			frame.setLayoutParams(new AbsoluteLayout.LayoutParams(
					owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1),
					owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2),
					owner.convertCoordinates(rects[owner.layoutIndex].getX(), 1),
					owner.convertCoordinates(rects[owner.layoutIndex].getY(), 2)));
	}

	@Override
	public void setBackColor(String new_color)
	{
		// Background colour; a negative value is transparent.
		backColor = new_color;
		if (frame != null)
		{
			if (CUtil.StringToInt(backColor) < 0)
				frame.setBackgroundColor(Color.TRANSPARENT);
			else
				frame.setBackgroundColor(CUtil.parseColor(backColor, owner.tablePrefix));
		}
	}

	@Override
	public void setBorderStyle(BorderStyle new_style)
	{
		borderStyle = new_style;
		if (frame != null)
		{
			// Only STANDARD shows the border; any other style hides it.
			frame.showBorder = new_style == BorderStyle.STANDARD;
			frame.invalidate();
		}
	}

	@Override
	public void setText(String new_text)
	{
		shownText = new_text;
	}

	@Override
	public void setEditable(boolean new_state)
	{
		enabled = new_state;
		if (frame != null)
			frame.touchEnabled = new_state;
	}

	@Override
	public void requestFocus()
	{
		if (frame != null)
			frame.requestFocus();
	}
}
