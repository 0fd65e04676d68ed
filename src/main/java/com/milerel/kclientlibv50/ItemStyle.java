package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.AbsoluteLayout;

//
// ItemStyle: shape field (type 10). It draws a filled shape with an outline, and the controls
// loaded after it with a CUSTOM border use it as their border (customStyle), drawn behind them.
//
public class ItemStyle extends FormControl2
{
	public View shapeView = null;
	boolean hasClickAction;
	boolean hasLongClickAction;
	/** Set while loadFromRecord fills the fields; the shape is drawn once loading ends. */
	public boolean loading = false;
	/** Set when a control uses this shape as its custom border. */
	public boolean usedAsBorder = false;
	/** Design rectangle copied at load time. */
	public int left, top, width, height;
	/** 1 rounded rectangle, 2 rounded on the sides cornerMask selects, 4 circle; else rectangle. */
	public int shape = 0;
	public int radius = 0;
	public int penWidth = 0;
	public boolean useMinimum = false;
	/** Minimum left inset per layout, used when useMinimum is set. */
	public int[] minimumSize = new int[2];
	/** Four characters, '1' enables left, top, right, bottom. */
	public String cornerMask = "1111";

	public ItemStyle()
	{
		typeCode = 10;
		layer = 0;
		rects = new BoxRect[2];
		rects[0] = new BoxRect();
		rects[1] = new BoxRect();
		caption = "";
	}

	@Override
	public void setHeight(int new_size)
	{
		if (owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2)
			new_size = owner.scaleHeightValue(new_size);
		rects[owner.layoutIndex].setHeight(new_size);
		// reset rebuilds the params and the shape, because the circle's insets depend on the size.
		reset();
	}

	@Override
	public void setAlignment(Alignment new_alignment)
	{
		anchorPosition = new_alignment;
	}

	@Override
	public void setForeColor(String new_color)
	{
		// Outline colour (the shape has no text).
		foreColor = new_color;
		applyShape();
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
		reset();
	}

	@Override
	public void setX(int new_coord)
	{
		if (owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2)
			new_coord = owner.scaleWidthValue(new_coord);
		rects[owner.layoutIndex].setX(new_coord);
		reset();
	}

	@Override
	public void setY(int new_coord)
	{
		if (owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2)
			new_coord = owner.scaleHeightValue(new_coord);
		rects[owner.layoutIndex].setY(new_coord);
		reset();
	}

	@Override
	public void refresh()
	{
	}

	@Override
	public void setViewShown(boolean enabled)
	{
		// INVISIBLE keeps the shape's place in the layout.
		if (shapeView != null)
			shapeView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
	}

	public void setId(int new_id)
	{
		viewId = new_id;
		// Needs shapeView set; attachTo calls this only after creating or taking the view.
		shapeView.setId(new_id);
	}

	@Override
	public void setEventFlags(String new_hint)
	{
		// "X1" enables the tap event and "X18" the long press.
		hasClickAction = false;
		hasLongClickAction = false;
		CMyToken tk = new CMyToken(new_hint, CDadosCarregados.tokenSeparator);
		while (tk.HasTokens())
		{
			String tok = tk.GetNextToken();
			if (tok.equalsIgnoreCase("X1")) hasClickAction = true;
			else if (tok.equalsIgnoreCase("X18")) hasLongClickAction = true;
		}
	}

	@Override
	public boolean attachTo(AbsoluteLayout parent, int next_id, Context context, View existing_View)
	{
		// Drops the old view's listeners before another view is taken.
		if (shapeView != null) detach();
		if (existing_View == null)
			shapeView = new View(context);
		else
			shapeView = existing_View;
		// Colours are not set through their setters here; applyShape draws them.
		setVisible(visible);
		setOpacity(opacity);
		setEditable(enabled);
		if (existing_View == null)
		{
			setId(next_id);
			parent.addView(getView(), next_id, new AbsoluteLayout.LayoutParams(
					owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1),
					owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2),
					owner.convertCoordinates(rects[owner.layoutIndex].getX(), 1),
					owner.convertCoordinates(rects[owner.layoutIndex].getY(), 2)));
			// A new view gets its shape here; a reused one gets it through reset.
			applyShape();
		}
		else
			reset();
		if (hasClickAction)
		{
			shapeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!owner.stopRequested)
						new ActionDialog(new Handler(), owner).runEvent(owner.formId, ordinal, "X1");
				}
			});
		}
		if (hasLongClickAction)
		{
			shapeView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					if (!owner.stopRequested)
					{
						// If the container has a parentItem, the container's record is selected
						// before X18 runs.
						if (container.parentItem != null)
							container.parentItem.selectRecordOf(container, false);
						new ActionDialog(new Handler(), owner).runEvent(owner.formId, ordinal, "X18");
					}
					// Returning true consumes the long press, so no tap follows it.
					return true;
				}
			});
		}
		return true;
	}

	/**
	 * Builds the shape for the current rectangle: fill backColor (negative = none), outline foreColor
	 * penWidth pixels wide (0 = none).
	 */
	void applyShape()
	{
		// Skipped while loading, so the setters called during a load do not each rebuild the
		// drawable.
		if (shapeView == null || loading)
			return;
		int index = owner.layoutIndex;
		int w = owner.convertCoordinates(rects[index].getWidth(), 1);
		int h = owner.convertCoordinates(rects[index].getHeight(), 2);
		GradientDrawable gd = new GradientDrawable();
		// A negative backColor gives no fill.
		gd.setColor(CUtil.StringToInt(backColor) < 0 ? Color.TRANSPARENT : CUtil.parseColor(backColor, owner.tablePrefix));
		// No outline when penWidth is 0 or foreColor is negative. penWidth is used as pixels and
		// is not converted.
		if (penWidth > 0 && CUtil.StringToInt(foreColor) >= 0)
			gd.setStroke(penWidth, CUtil.parseColor(foreColor, owner.tablePrefix));
		if (shape == 1)
		{
			// shape 1 takes the radius of the current rectangle, not the radius field.
			gd.setCornerRadius(owner.convertCoordinates(rects[index].radius, 1));
		}
		else if (shape == 2)
		{
			// A corner is rounded when both of its sides are enabled in cornerMask.
			float r = owner.scaleColumnX(radius);
			// cornerMask must have at least four characters, or charAt throws.
			boolean l = cornerMask.charAt(0) == '1', t = cornerMask.charAt(1) == '1';
			boolean rt = cornerMask.charAt(2) == '1', b = cornerMask.charAt(3) == '1';
			float tl = (l && t) ? r : 0, tr = (t && rt) ? r : 0, br = (rt && b) ? r : 0, bl = (b && l) ? r : 0;
			// The radii go in x,y pairs clockwise from top-left: top-left, top-right,
			// bottom-right, bottom-left.
			gd.setCornerRadii(new float[] {tl, tl, tr, tr, br, br, bl, bl});
		}
		else if (shape == 4)
		{
			// A circle centred on the shorter side, as measureCustomBounds expects.
			gd.setShape(GradientDrawable.OVAL);
			// With w 100 and h 60, dx is 20 and dy is 0, so a 60 by 60 circle sits in the middle.
			int dx = w > h ? (w - h) / 2 : 0;
			int dy = h > w ? (h - w) / 2 : 0;
			// Returns early so the plain drawable below does not replace the inset one.
			shapeView.setBackgroundDrawable(new InsetDrawable(gd, dx, dy, dx, dy));
			return;
		}
		shapeView.setBackgroundDrawable(gd);
	}

	@Override
	public boolean detach()
	{
		if (shapeView != null)
		{
			// The view stays in its parent; only its listeners and the reference are dropped.
			shapeView.setOnClickListener(null);
			shapeView.setOnLongClickListener(null);
		}
		shapeView = null;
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
		return shapeView;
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
		if (shapeView != null)
		{
			shapeView.setLayoutParams(new AbsoluteLayout.LayoutParams(
					owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1),
					owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2),
					owner.convertCoordinates(rects[owner.layoutIndex].getX(), 1),
					owner.convertCoordinates(rects[owner.layoutIndex].getY(), 2)));
			applyShape();
		}
	}

	@Override
	public void setBackColor(String new_color)
	{
		// Fill colour.
		backColor = new_color;
		applyShape();
	}

	@Override
	public void setBorderStyle(BorderStyle new_style)
	{
		// Only stored; the shape's look does not depend on it.
		borderStyle = new_style;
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
		// Disabling the view also stops its click and long-press listeners.
		if (shapeView != null)
			shapeView.setEnabled(new_state);
	}

	@Override
	public void requestFocus()
	{
	}
}
