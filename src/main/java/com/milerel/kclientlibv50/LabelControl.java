package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;

//
// LabelControl: label field (type 7), shows its text
//
public class LabelControl extends FormControl2
{
	public StyledTextView label = null;
	boolean hasClickAction;
	boolean hasLongClickAction;

	public LabelControl()
	{
		sizeMode = 7;
		index = 0;
		rects = new BoxRect[2];
		rects[0] = new BoxRect();
		rects[1] = new BoxRect();
		caption = "";
	}

	@Override
	public void setFontSize(int new_size)
	{
		if (owner.counter2 == 1 && CDadosCarregados.layoutMode == 2)
			new_size = owner.scaleHeightValue(new_size);
		rects[owner.counter2].setHeight(new_size);
		if (label != null)
		{
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)label.getLayoutParams();
			lp.height = owner.convertCoordinates(new_size, 2);
			label.setLayoutParams(lp);
		}
	}

	@Override
	public void setAlignment(Alignment new_alignment)
	{
		anchorPosition = new_alignment;
		if (label != null)
		{
			int gravity;
			if (new_alignment == Alignment.TOP_LEFT) gravity = Gravity.TOP | Gravity.LEFT;
			else if (new_alignment == Alignment.TOP_CENTER) gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			else if (new_alignment == Alignment.TOP_RIGHT) gravity = Gravity.TOP | Gravity.RIGHT;
			else if (new_alignment == Alignment.CENTER) gravity = Gravity.CENTER;
			else if (new_alignment == Alignment.CENTER_RIGHT) gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			else if (new_alignment == Alignment.BOTTOM_LEFT) gravity = Gravity.BOTTOM | Gravity.LEFT;
			else if (new_alignment == Alignment.BOTTOM_CENTER) gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			else if (new_alignment == Alignment.BOTTOM_RIGHT) gravity = Gravity.BOTTOM | Gravity.RIGHT;
			else gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			label.setGravity(gravity);
		}
	}

	@Override
	public void setCaption(String new_color)
	{
		// Text colour, kept in bgColor like the other controls.
		bgColor = new_color;
		if (label != null)
			label.setTextColor(CUtil.parseColor(new_color, owner.tablePrefix));
	}

	@Override
	public void setValueExpression(String s)
	{
		tag = s;
		setLinkedField(s);
	}

	@Override
	public void setRotation(int new_size)
	{
		if (owner.counter2 == 1 && CDadosCarregados.layoutMode == 2)
			new_size = owner.scaleWidthValue(new_size);
		rects[owner.counter2].setWidth(new_size);
		if (label != null)
		{
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)label.getLayoutParams();
			lp.width = owner.convertCoordinates(new_size, 1);
			label.setLayoutParams(lp);
		}
	}

	@Override
	public void setLineWidth(int new_coord)
	{
		if (owner.counter2 == 1 && CDadosCarregados.layoutMode == 2)
			new_coord = owner.scaleWidthValue(new_coord);
		rects[owner.counter2].setX(new_coord);
		if (label != null)
		{
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)label.getLayoutParams();
			lp.x = owner.convertCoordinates(new_coord, 1);
			label.setLayoutParams(lp);
		}
	}

	@Override
	public void setTabIndex(int new_coord)
	{
		if (owner.counter2 == 1 && CDadosCarregados.layoutMode == 2)
			new_coord = owner.scaleHeightValue(new_coord);
		rects[owner.counter2].setY(new_coord);
		if (label != null)
		{
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)label.getLayoutParams();
			lp.y = owner.convertCoordinates(new_coord, 2);
			label.setLayoutParams(lp);
		}
	}

	@Override
	public void refresh()
	{
		if (label != null)
			CUtil.applyFont(owner, label, text, coords[owner.counter2], angle, owner.tablePrefix);
	}

	@Override
	public void setEnabledState(boolean enabled)
	{
		if (label != null)
			label.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
	}

	public void setId(int new_id)
	{
		zOrder = new_id;
		label.setId(new_id);
	}

	@Override
	public void setHint(String new_hint)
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
		if (label != null) isReady();
		if (existing_View == null)
			label = new StyledTextView(context);
		else
			label = (StyledTextView)existing_View;
		label.setIncludeFontPadding(false);
		setVisible(visible);
		setAlignment(anchorPosition);
		setCaption(bgColor);
		setText2(fgColor);
		setOpacity(opacity);
		setEditable(enabled);
		refresh();
		setBorderStyle(borderStyle);
		setLinkedField(fontFace);
		if (existing_View == null)
		{
			setId(next_id);
			parent.addView(getView(), next_id, new AbsoluteLayout.LayoutParams(
					owner.convertCoordinates(rects[owner.counter2].getWidth(), 1),
					owner.convertCoordinates(rects[owner.counter2].getHeight(), 2),
					owner.convertCoordinates(rects[owner.counter2].getX(), 1),
					owner.convertCoordinates(rects[owner.counter2].getY(), 2)));
		}
		else
			reset();
		if (hasClickAction)
		{
			label.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!owner.stopRequested2)
						new ActionDialog(new Handler(), owner).runEvent(owner.formId, ordinal, "X1");
				}
			});
		}
		if (hasLongClickAction)
		{
			label.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					if (!owner.stopRequested2)
					{
						// The grid record holding this label is selected before the event runs.
						if (container.parentItem != null)
							container.parentItem.selectRecordOf(container, false);
						new ActionDialog(new Handler(), owner).runEvent(owner.formId, ordinal, "X18");
					}
					return true;
				}
			});
		}
		return true;
	}

	@Override
	public boolean isReady()
	{
		if (label != null)
		{
			label.setOnClickListener(null);
			label.setOnLongClickListener(null);
		}
		label = null;
		return true;
	}

	@Override
	public String getValueText()
	{
		return fontFace;
	}

	@Override
	public int getItemCount()
	{
		return 0;
	}

	@Override
	public int getIndex()
	{
		return rects[owner.counter2].getHeight();
	}

	@Override
	public View getView()
	{
		return label;
	}

	@Override
	public String getText2()
	{
		return fontFace;
	}

	@Override
	public int getLeft()
	{
		return rects[owner.counter2].getWidth();
	}

	@Override
	public int getTop()
	{
		return rects[owner.counter2].getX();
	}

	@Override
	public int getRight()
	{
		return rects[owner.counter2].getY();
	}

	@Override
	public void reset()
	{
		if (label != null)
		{
			refresh();
			label.setLayoutParams(new AbsoluteLayout.LayoutParams(
					owner.convertCoordinates(rects[owner.counter2].getWidth(), 1),
					owner.convertCoordinates(rects[owner.counter2].getHeight(), 2),
					owner.convertCoordinates(rects[owner.counter2].getX(), 1),
					owner.convertCoordinates(rects[owner.counter2].getY(), 2)));
		}
	}

	@Override
	public void setText2(String new_color)
	{
		// Background colour; a negative value is transparent.
		fgColor = new_color;
		if (label != null)
		{
			if (CUtil.StringToInt(fgColor) < 0)
				label.setBackgroundColor(Color.TRANSPARENT);
			else
				label.setBackgroundColor(CUtil.parseColor(fgColor, owner.tablePrefix));
		}
	}

	@Override
	public void setBorderStyle(BorderStyle new_style)
	{
		borderStyle = new_style;
		if (label != null)
		{
			label.standardBorder = new_style == BorderStyle.STANDARD;
			// A custom border keeps the text inside the shape drawn by the ItemStyle.
			IntHolder l = new IntHolder(0), t = new IntHolder(0), r = new IntHolder(0), b = new IntHolder(0);
			layoutCustom(l, t, r, b);
			label.setPadding(l.value, t.value, r.value, b.value);
			label.invalidate();
		}
	}

	@Override
	public void setLinkedField(final String new_text)
	{
		fontFace = new_text;
		if (label != null)
		{
			CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
				@Override
				public void run() {
					label.setText(new_text);
				}
			});
		}
	}

	@Override
	public void setEditable(boolean new_state)
	{
		enabled = new_state;
		if (label != null)
			label.setEnabled(new_state);
	}

	@Override
	public void invalidateView()
	{
		if (label != null)
			label.requestFocus();
	}
}
