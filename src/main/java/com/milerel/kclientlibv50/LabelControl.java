/*
 * Wraps a SignatureView pad as form control type 7, keeping its design rectangle, colours and
 * event flags whether or not a pad is attached. Each position or size setter stores the value in
 * the current layout's rectangle and, when a pad exists, updates just that field of its layout
 * params in pixels. attachTo creates or reuses the pad and pushes every stored property onto it,
 * so properties set before attaching still reach the view. detach only drops the reference.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

//
// LabelControl: the signature pad (type 7), a SignatureView the user draws on with a finger.
// Which touch events go to the form script, and whether the user may draw, are read by the pad.
//
public class LabelControl extends FormControl2
{
	public SignatureView pad = null;
	boolean raiseTouchDown = false;
	boolean raiseTouchMove = false;
	boolean raiseTouchUp = false;
	boolean editable = true;

	public LabelControl()
	{
		typeCode = 7;
		layer = 0;
		// There is one rectangle per layout, and every getter and setter reads the one at
		// owner.layoutIndex, so switching layouts switches the geometry without copying it.
		rects = new BoxRect[2];
		rects[0] = new BoxRect();
		rects[1] = new BoxRect();
		caption = "";
	}

	@Override
	public void setHeight(int new_size)
	{
		// In layout 1 with layoutMode 2 the incoming value is scaled before it is stored, so the
		// rectangle holds scaled design units. convertCoordinates then turns them into pixels,
		// with axis 1 for horizontal and 2 for vertical values.
		if (owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2)
			new_size = owner.scaleHeightValue(new_size);
		rects[owner.layoutIndex].setHeight(new_size);
		if (pad != null)
		{
			// Only the height of the pad's current params is changed, which keeps x, y and width.
			// This relies on the AbsoluteLayout params that attachTo or reset gave the pad.
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)pad.getLayoutParams();
			lp.height = owner.convertCoordinates(new_size, 2);
			pad.setLayoutParams(lp);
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
		// Text colour, kept in foreColor like the other controls: the pen's colour.
		foreColor = new_color;
		if (pad != null)
			pad.penPaint.setColor(CUtil.parseColor(new_color, owner.tablePrefix));
	}

	@Override
	public void setValue(String s)
	{
		tag = s;
	}

	@Override
	public void setWidth(int new_size)
	{
		if (owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2)
			new_size = owner.scaleWidthValue(new_size);
		rects[owner.layoutIndex].setWidth(new_size);
		if (pad != null)
		{
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)pad.getLayoutParams();
			lp.width = owner.convertCoordinates(new_size, 1);
			pad.setLayoutParams(lp);
		}
	}

	@Override
	public void setX(int new_coord)
	{
		if (owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2)
			new_coord = owner.scaleWidthValue(new_coord);
		rects[owner.layoutIndex].setX(new_coord);
		if (pad != null)
		{
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)pad.getLayoutParams();
			lp.x = owner.convertCoordinates(new_coord, 1);
			pad.setLayoutParams(lp);
		}
	}

	@Override
	public void setY(int new_coord)
	{
		if (owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2)
			new_coord = owner.scaleHeightValue(new_coord);
		rects[owner.layoutIndex].setY(new_coord);
		if (pad != null)
		{
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)pad.getLayoutParams();
			lp.y = owner.convertCoordinates(new_coord, 2);
			pad.setLayoutParams(lp);
		}
	}

	@Override
	public void refresh()
	{
	}

	@Override
	public void setViewShown(boolean enabled)
	{
		if (pad != null)
			pad.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * pad is dereferenced here, so setId must come after attachTo has assigned it.
	 */
	public void setId(int new_id)
	{
		viewId = new_id;
		pad.setId(new_id);
	}

	@Override
	public void setEventFlags(String new_hint)
	{
		// "X10", "X11" and "X12" raise the touch down, move and up events of the pad.
		raiseTouchDown = false;
		raiseTouchMove = false;
		raiseTouchUp = false;
		// All three flags are cleared first so each new hint replaces the last one. For example, a
		// hint with "X10" and "x12" sets touch down and up but leaves move off, because the match
		// ignores case. Unknown tokens are skipped.
		CMyToken tk = new CMyToken(new_hint, CDadosCarregados.tokenSeparator);
		while (tk.HasTokens())
		{
			String tok = tk.GetNextToken();
			if (tok.equalsIgnoreCase("X10")) raiseTouchDown = true;
			else if (tok.equalsIgnoreCase("X11")) raiseTouchMove = true;
			else if (tok.equalsIgnoreCase("X12")) raiseTouchUp = true;
		}
	}

	@Override
	public boolean attachTo(AbsoluteLayout parent, int next_id, Context context, View existing_View)
	{
		// Any earlier pad is forgotten before the new one is taken on.
		if (pad != null) detach();
		if (existing_View == null)
			pad = new SignatureView(this, context);
		else
			pad = (SignatureView)existing_View;
		// These calls replay the stored state onto the fresh pad, such as the pen colour from
		// foreColor and the enabled state that the pad reads through editable.
		setVisible(visible);
		setAlignment(anchorPosition);
		setForeColor(foreColor);
		setBackColor(backColor);
		setOpacity(opacity);
		setEditable(enabled);
		refresh();
		setBorderStyle(borderStyle);
		setText(shownText);
		// A new pad gets next_id as its id and is added at that index with pixel params. A reused
		// view is presumably already placed, so reset only rebuilds its params.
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
		return true;
	}

	@Override
	public boolean detach()
	{
		// The view stays in its parent; only this control's link to it is cleared.
		pad = null;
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
		return pad;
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
		if (pad != null)
		{
			refresh();
			pad.setLayoutParams(new AbsoluteLayout.LayoutParams(
					owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1),
					owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2),
					owner.convertCoordinates(rects[owner.layoutIndex].getX(), 1),
					owner.convertCoordinates(rects[owner.layoutIndex].getY(), 2)));
		}
	}

	@Override
	public void setBackColor(String new_color)
	{
		// Background colour: clearBitmap fills the pad with it.
		backColor = new_color;
	}

	@Override
	public void setBorderStyle(BorderStyle new_style)
	{
		borderStyle = new_style;
		if (pad != null)
			pad.invalidate();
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
		// editable mirrors enabled, since the pad checks it before letting the user draw.
		editable = new_state;
	}

	@Override
	public void requestFocus()
	{
		if (pad != null)
			pad.requestFocus();
	}
}
