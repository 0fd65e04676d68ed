/*
 * Keeps a form text control's geometry, colors, font, border, text flags and text in fields, so
 * they last while no view exists, and pushes each change to the StyledTextView only when one is
 * attached. attachTo creates or adopts the view, replays every stored property through the
 * setters, places it in the AbsoluteLayout from the rect for owner.layoutIndex, and wires click
 * and long-click listeners that run events "X1" and "X18" through ActionDialog. Because attachTo
 * reads clickEnabled and longClickEnabled, setEventFlags must run before it for the flags to take
 * effect. Text is read and written on the UI thread through owner.uiHandler, and multi-line mode
 * derives the visible line count from the stored height.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;

/**
 * Text control backed by a StyledTextView; geometry is kept per layout in rects, indexed by
 * owner.layoutIndex, so it survives the view being detached and re-attached.
 */
public class FormTextField extends FormControl2 {
	
	/**
	 * Both default to true, so if setEventFlags is never called, attachTo installs both listeners.
	 */
	boolean clickEnabled = true;
	boolean longClickEnabled = true;
	/**
	 * Bit 0x01 selects multi-line wrapping and bit 0x02 selects end ellipsizing; see setTextFlags
	 * and updateLineCount.
	 */
	int textFlags = 0;
	
	/**
	 * Null while detached; the setters store their value first and touch the view only when this
	 * is set.
	 */
	public StyledTextView textView = null;
	
	public FormTextField () {
		typeCode = 1;
		layer = 0;
		// Two rects, one per value of owner.layoutIndex; every accessor indexes with it, so it
		// must stay 0 or 1.
		rects = new BoxRect[2];
		rects[0] = new BoxRect();
		rects[1] = new BoxRect();
		caption = "";
	}
	
	@Override
	public void setHeight(int value) {
		// Values for the layout at index 1 are scaled only when CDadosCarregados.layoutMode is 2; index 0
		// keeps the value as given.
		if (owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2)
			value = owner.scaleHeightValue(value);
		
		rects[owner.layoutIndex].setHeight(value);
		
		// Height and y are converted with argument 2, and width and x with 1. The line count is
		// recomputed here because updateLineCount divides the converted height by the line height.
		if (textView != null) {
			AbsoluteLayout.LayoutParams lp =
					(AbsoluteLayout.LayoutParams) textView.getLayoutParams();
			lp.height = owner.convertCoordinates(value, 2);
			textView.setLayoutParams(lp);
			updateLineCount();
		}
	}
	
	@Override
	public void setAlignment(Alignment value) {
		// Stored before the null check so that attachTo can replay it later; a value matching none
		// of the branches leaves the view's gravity unchanged.
		anchorPosition = value;
		if (textView == null)
			return;
		if (value == Alignment.TOP_LEFT)
			textView.setGravity(Gravity.LEFT | Gravity.TOP);
		else if (value == Alignment.TOP_CENTER)
			textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		else if (value == Alignment.TOP_RIGHT)
			textView.setGravity(Gravity.RIGHT | Gravity.TOP);
		else if (value == Alignment.CENTER_LEFT)
			textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		else if (value == Alignment.CENTER)
			textView.setGravity(Gravity.CENTER);
		else if (value == Alignment.CENTER_RIGHT)
			textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		else if (value == Alignment.BOTTOM_LEFT)
			textView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		else if (value == Alignment.BOTTOM_CENTER)
			textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		else if (value == Alignment.BOTTOM_RIGHT)
			textView.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
	}
	
	@Override
	public void setForeColor(String value) {
		foreColor = value;
		if (textView != null) {
			textView.setTextColor(CUtil.parseColor(value, owner.tablePrefix));
		}
	}
	
	@Override
	public void setValue(String value) {
		// The raw value is also kept in tag, but getValue reads back the shown text, not tag.
		tag = value;
		setText(value);
	}
	
	@Override
	public void setWidth(int value) {
		// Same scaling rule as setHeight, but through owner.scaleWidthValue; setX does the same,
		// and setY uses scaleHeightValue.
		if (owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2)
			value = owner.scaleWidthValue(value);
		
		rects[owner.layoutIndex].setWidth(value);
		
		if (textView != null) {
			AbsoluteLayout.LayoutParams lp =
					(AbsoluteLayout.LayoutParams) textView.getLayoutParams();
			lp.width = owner.convertCoordinates(value, 1);
			textView.setLayoutParams(lp);
		}
	}
	
	@Override
	public void setX(int value) {
		if (owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2)
			value = owner.scaleWidthValue(value);
		
		rects[owner.layoutIndex].setX(value);
		
		if (textView != null) {
			AbsoluteLayout.LayoutParams lp =
					(AbsoluteLayout.LayoutParams) textView.getLayoutParams();
			lp.x = owner.convertCoordinates(value, 1);
			textView.setLayoutParams(lp);
		}
	}
	
	@Override
	public void setY(int value) {
		if (owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2)
			value = owner.scaleHeightValue(value);
		
		rects[owner.layoutIndex].setY(value);
		
		if (textView != null) {
			AbsoluteLayout.LayoutParams lp =
					(AbsoluteLayout.LayoutParams) textView.getLayoutParams();
			lp.y = owner.convertCoordinates(value, 2);
			textView.setLayoutParams(lp);
		}
	}
	
	@Override
	public void refresh() {
		if (textView == null)
			return;
		
		// The font size is chosen per layout from fontSizes[owner.layoutIndex]; the line count
		// follows because the line height depends on the font.
		CUtil.applyFont(owner, textView, fontName, fontSizes[owner.layoutIndex],
				fontStyle, owner.tablePrefix);
		
		updateLineCount();
	}
	
	@Override
	public void setViewShown(boolean value) {
		if (textView == null)
			return;
		textView.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
	}
	
	void applyPadding() {
		if (textView == null)
			return;
		textView.setIncludeFontPadding(false);
		// STANDARD uses a fixed inset, NONE and any other style use no padding, and CUSTOM derives
		// it from the border widths.
		if (borderStyle == BorderStyle.STANDARD) {
			textView.setPadding(3, 2, 1, 1);
		}
		else if (borderStyle == BorderStyle.CUSTOM) {
			IntHolder left = new IntHolder(0);
			IntHolder top = new IntHolder(0);
			IntHolder right = new IntHolder(0);
			IntHolder bottom = new IntHolder(0);
			// layoutCustom fills the four side widths; each nonzero side gets extra room, so a
			// left of 2 becomes 4 and a top of 1 becomes 2, while a zero side stays 0.
			layoutCustom(left, top, right, bottom);
			if (left.value > 0)
				left.value += 2;
			if (top.value > 0)
				top.value += 1;
			if (right.value > 0)
				right.value += 1;
			if (bottom.value > 0)
				bottom.value += 1;
			textView.setPadding(left.value, top.value, right.value, bottom.value);
		}
		else
			textView.setPadding(0, 0, 0, 0);
		updateLineCount();
	}
	
	public void setTextFlags (int value) {
		textFlags = value;
		
		if (textView == null)
			return;

		// With horizontal scrolling off, text wraps over several lines; with it on, the text stays
		// on one line that scrolls sideways.
		if ((textFlags & 0x01) == 0x01)  // Multi line
			textView.setHorizontallyScrolling(false);
		else
			textView.setHorizontallyScrolling(true);

		if ((textFlags & 0x02) == 0x02)  // Ellipsize
			textView.setEllipsize(TextUtils.TruncateAt.END);
		else
			textView.setEllipsize(null);

		updateLineCount();
	}
	
	void updateLineCount() {
		if (textView == null)
			return;
		// Lines are the converted height divided by the line height, rounded down, with a minimum
		// of 1. For example, 100 px of height at 24 px per line gives 4 lines. A line height of 0
		// is forced to 1 so that the division cannot fail.
		if ((textFlags & 0x01) == 0x01) {	// Multi line
			int lineHeight = textView.getLineHeight();
			if (lineHeight == 0)
				lineHeight = 1;
			int lines = owner.convertCoordinates(getHeight(), 2) / lineHeight;
			if (lines > 0)
				textView.setLines(lines);
			else
				textView.setLines(1);
		}
	}
	
	/**
	 * Called by attachTo only after textView is assigned; the same id is then used as the child
	 * index in addView.
	 */
	public void setZOrder(int value) {
		viewId = value;
		textView.setId(value);
	}
	
	@Override
	public void setEventFlags(String value) {
		// Both flags are cleared first, and only the tokens "X1" (click) and "X18" (long click)
		// turn them back on; the match ignores case and other tokens are ignored. An empty string
		// leaves both off.
		clickEnabled = false;
		longClickEnabled = false;
		if (value.equals(""))
			return;
		CMyToken tk = new CMyToken(value, CDadosCarregados.tokenSeparator);
		while (tk.HasTokens()) {
			String s = tk.GetNextToken();
			if (s.equalsIgnoreCase("X1"))
				clickEnabled = true;
			else if (s.equalsIgnoreCase("X18"))
				longClickEnabled = true;
		}
	}
	
	@Override
	public boolean attachTo(AbsoluteLayout abslayout, int id, Context ctx, View v) {
		// Detaching first clears the listeners on the previous view before it is replaced. A
		// passed-in v is reused and only its layout params are updated; otherwise a new view is
		// built and added to abslayout.
		if (textView != null) {
			detach();
		}
		if (v == null)
			textView = new StyledTextView(owner);
		else
			textView = (StyledTextView) v;
		textView.setClickable(true);
		
		// refresh runs before setBorderStyle, so the font is in place when applyPadding recomputes
		// the line count from the line height.
		setVisible(visible);
		setAlignment(anchorPosition);
		setTextFlags(textFlags);
		setForeColor(foreColor);
		setBackColor(backColor);
		setOpacity(opacity);
		setEditable(enabled);
		refresh();
		setBorderStyle(borderStyle);
		setText(shownText);
		
		if (v == null) {
			setZOrder(id);
			abslayout.addView(getView(), id,
					new AbsoluteLayout.LayoutParams(
						owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1),
						owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2),
							owner.convertCoordinates(rects[owner.layoutIndex].getX(), 1),
							owner.convertCoordinates(rects[owner.layoutIndex].getY(), 2)));
		}
		else {
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) textView.getLayoutParams();
			lp.x = owner.convertCoordinates(rects[owner.layoutIndex].getX(), 1);
			lp.y = owner.convertCoordinates(rects[owner.layoutIndex].getY(), 2);
			lp.width = owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1);
			lp.height = owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2);
			textView.setLayoutParams(lp);
		}
		
		applyPadding();
		
		// A control with neither event is made non-clickable only when its container has a
		// parentItem.
		if (!clickEnabled && !longClickEnabled && container.parentItem != null)
			textView.setClickable(false);

		if (clickEnabled) {
			if (textView != null) {
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// No event runs once owner.stopRequested is set; each tap creates a new
						// ActionDialog with a Handler on the listener's thread.
						if (!owner.stopRequested) {
							new ActionDialog(new Handler(), owner).runEvent(
									owner.formId, ordinal, "X1");
						}
					}
				});
			}
		}
		if (longClickEnabled) {
			if (textView != null) {
				textView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick (View v) {
						if (!owner.stopRequested) {
							// Before "X18" runs, the container is passed to its parentItem's
							// selectRecordOf when one exists. Returning true consumes the long
							// press, so no click follows it.
							FormPage rect = container;
							if (rect.parentItem != null)
								rect.parentItem.selectRecordOf (rect, false);
							new ActionDialog(new Handler(), owner).runEvent(
									owner.formId, ordinal, "X18");
						}
						return true;
					}
				});
			}
		}
		return true;
	}
	
	@Override
	public boolean detach() {
		// Only the listeners for the currently set flags are cleared; shownText and rects are
		// kept, so a later attachTo restores the same state.
		if (textView != null) {
			textView.setOnTouchListener(null);
			if (clickEnabled)
				textView.setOnClickListener(null);
			if (longClickEnabled)
				textView.setOnLongClickListener(null);
		}
		textView = null;
		return true;
	}
	
	@Override
	public String getShownText() {
		if (textView == null)
			return shownText;
		
		final StringHolder holder = new StringHolder("");
		// The view text is read on the UI thread through owner.uiHandler; when detached the stored
		// shownText is returned.
		CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
			@Override
			public void run() {
				holder.value = textView.getText().toString();
			}
		});
		return holder.value;
	}
	
	@Override
	public int getHeight() {
		return rects[owner.layoutIndex].getHeight();
	}
	
	@Override
	public View getView() {
		return textView;
	}
	
	@Override
	public void requestFocus() {
	    // Nothing for field view...
	}
	
	@Override
	public String getValue() {
		return getShownText();
	}
	
	@Override
	public int getWidth() {
		return rects[owner.layoutIndex].getWidth();
	}
	
	@Override
	public int getX() {
		return rects[owner.layoutIndex].getX();
	}
	
	@Override
	public int getY() {
		return rects[owner.layoutIndex].getY();
	}
	
	@Override
	public void reset() {
		if (textView == null)
			return;
		// Unlike the setters, this replaces the layout params outright with new ones built from
		// rects for the current owner.layoutIndex, then reapplies font and padding.
		refresh();
		int i = owner.layoutIndex;
		textView.setLayoutParams(
				new AbsoluteLayout.LayoutParams(
						owner.convertCoordinates(rects[i].getWidth(), 1),
						owner.convertCoordinates(rects[i].getHeight(), 2),
						owner.convertCoordinates(rects[i].getX(), 1),
						owner.convertCoordinates(rects[i].getY(), 2)));
		applyPadding();
	}
	
	@Override
	public void setBackColor (String value) {
		backColor = value;
		if (textView != null) {
			textView.setBackgroundColor(CUtil.parseColor(value, owner.tablePrefix));
		}
	}
	
	@Override
	public void setBorderStyle(BorderStyle value) {
		borderStyle = value;
		if (textView != null) {
			// Sets the view's standardBorder flag and invalidates the view so it redraws; the
			// padding then follows the new style.
			textView.standardBorder = value == BorderStyle.STANDARD;
			textView.invalidate();
			applyPadding();
		}
	}
	
	@Override
	public void setText(final String value) {
		// shownText is updated even while detached so that attachTo can display it; the attached
		// view is rewritten on the UI thread only when its text differs.
		shownText = value;
		if (textView != null) {
			CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
				@Override
				public void run() {
					CharSequence text = textView.getText();
					if (text != null && !value.equals(text))
						textView.setText(value);
				}
			});
		}
	}
	
	@Override
	public void setEditable(boolean value) {
		enabled = value;
		if (textView != null)
			textView.setEnabled(value);
	}
	
	@Override
	public int getItemCount() {
		return 0;
	}
	
}
