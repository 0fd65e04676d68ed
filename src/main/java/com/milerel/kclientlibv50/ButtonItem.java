/*
 * Wraps an Android Button as a form control whose position, size, text, colors and click actions
 * are kept in fields and copied to the button whenever one exists. Position and size live in one
 * of two rects, chosen by owner.layoutIndex, and are passed through owner.convertCoordinates
 * before they reach the button's AbsoluteLayout params. setEventFlags must run before attachTo,
 * because attachTo creates or adopts the view, replays the stored properties onto it, places it,
 * and adds click listeners only for the flags already parsed. After detach, most setters just
 * store their values. Text is read and written through CUtil.runOnUiThread.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import cds.CDS.WebService.R;

//
// ButtonItem: button field
//
public class ButtonItem extends FormControl2
{
	//variables
	public Button button = null;
	/**
	 * Set by setEventFlags from an "X1" token; attachTo adds a click listener and detach removes
	 * it only when this is true.
	 */
	boolean hasClickAction;
	/**
	 * Set from an "X18" token; it controls the long-click listener the same way hasClickAction
	 * controls the click listener.
	 */
	boolean hasLongClickAction;
	
	//constructor
	public ButtonItem() 
	{
		// Two layout rects are kept, and owner.layoutIndex picks which one every getter and setter
		// reads or writes.
		typeCode = 5;
		layer = 0;
		rects = new BoxRect[2];
		rects[0] = new BoxRect();
		rects[1] = new BoxRect();
		caption = "";
	}
	
	@Override
	public void setHeight(int new_size)
	{
		// Scaling happens only when layoutIndex is 1 and layoutMode is 2, and the scaled value is
		// what gets stored, so getHeight then returns the scaled number rather than the argument.
		if (owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2)
		{
			new_size = owner.scaleHeightValue(new_size);
		}
		rects[owner.layoutIndex].setHeight(new_size);
		//
		if(button != null)
		{
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)button.getLayoutParams();
			// Vertical values (height, y) use axis code 2 and horizontal ones (width, x) use 1,
			// the same as in attachTo and reset.
			lp.height = owner.convertCoordinates(new_size, 2);
			button.setLayoutParams(lp);
		}
	}
	
	@Override
	public void setAlignment(Alignment new_alignment)
	{
		anchorPosition = new_alignment;
		//Update visual
		if(button!=null)
		{
			// Only the horizontal part of the alignment is used: top and bottom variants are
			// centered vertically, and anything that is not left or right, null included, is fully
			// centered.
			if(new_alignment == Alignment.CENTER_LEFT || new_alignment == Alignment.TOP_LEFT || new_alignment == Alignment.BOTTOM_LEFT)
			{
				button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			}
			else if(new_alignment == Alignment.CENTER_RIGHT || new_alignment == Alignment.TOP_RIGHT || new_alignment == Alignment.BOTTOM_RIGHT)
			{
				button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			}
			else //centered
			{
				button.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
			}
		}
	}
	
	@Override
	public void setForeColor(String new_forecolor)
	{
		// The value is the button's text color.
		this.foreColor = new_forecolor;
		//Update visual
		if(button!=null) {
			button.setTextColor(CUtil.parseColor(new_forecolor, owner.tablePrefix));
		} 
	}
	
	@Override
	public void setValue(String expr_CDATA)
	{
		// The value goes into tag as well as onto the button, but getValue reads the shown text,
		// not tag.
		tag = expr_CDATA;
		setText(expr_CDATA);
	}
	
	@Override
	public void setWidth(int new_size)
	{
		if (owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2)
		{
			// Width and x are scaled with scaleWidthValue; height and y use scaleHeightValue.
			new_size = owner.scaleWidthValue(new_size);
		}
		rects[owner.layoutIndex].setWidth(new_size);
		//
		if(button != null)
		{
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)button.getLayoutParams();
			lp.width = owner.convertCoordinates(new_size, 1);
			button.setLayoutParams(lp);
		}
	}
	
	@Override
	public void setX(int new_coord)
	{
		if (owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2)
		{
			new_coord = owner.scaleWidthValue(new_coord);
		}		
		rects[owner.layoutIndex].setX(new_coord);
		//
		if(button != null)
		{
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)button.getLayoutParams();
			lp.x = owner.convertCoordinates(new_coord, 1);
			button.setLayoutParams(lp);
		}
	}
	
	@Override
	public void setY(int new_coord)
	{
		if (owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2)
		{
			new_coord = owner.scaleHeightValue(new_coord);
		}		
		rects[owner.layoutIndex].setY(new_coord);
		//
		if(button != null)
		{
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)button.getLayoutParams();
			lp.y = owner.convertCoordinates(new_coord, 2);
			button.setLayoutParams(lp);
		}
	}
	
	@Override
	public void refresh()
	{
		//Update visual
		if(button!=null) {
			// The font size comes from fontSizes[layoutIndex], so each layout keeps its own size.
			CUtil.applyFont(owner, button, fontName, fontSizes[owner.layoutIndex], fontStyle, owner.tablePrefix);
		}						
	}
	
	@Override
	public void setViewShown(boolean enabled)
	{
		if(button != null)
		{
			// INVISIBLE hides the button but keeps its space in the layout.
			button.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	public void setId(int new_id)
	{
		viewId = new_id;
		// There is no null check here, so a view must already exist; attachTo calls this right
		// after creating one.
		button.setId(new_id);
	}
	
	@Override
	public void setEventFlags(String new_hint)
	{
		// Both flags are cleared before parsing, so a new hint without a token drops the earlier
		// action, and an empty hint leaves both false.
		hasClickAction = false;
		hasLongClickAction = false;
		if(new_hint.equals("")) return;
		//
		CMyToken tk = new CMyToken(new_hint, CDadosCarregados.tokenSeparator);
		// Tokens are split on CDadosCarregados.tokenSeparator and compared whole and
		// case-insensitively: a hint of "x1" and "X18" sets both flags, but "X10" sets neither.
		while(tk.HasTokens()) 
		{
			String tok = tk.GetNextToken();
			if(tok.equalsIgnoreCase("X1")) {
				hasClickAction = true;
			} else if(tok.equalsIgnoreCase("X18")) {
				hasLongClickAction = true;
			}
		}
	}
	
	@Override
	public boolean attachTo(AbsoluteLayout parent, int next_id, Context context, View existing_View)
	{
		//Dispose of old UI element
		if(button != null) detach();
		
		//(Re-)create new UI view
		if(existing_View == null) {
			// owner serves as the Context. The touch guard below is added only to buttons created
			// here; an adopted view keeps whatever listeners it already had.
			button = new Button(owner);
			// Returning true consumes the touch, so while stopRequested is set the button gets no
			// clicks.
			button.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					//Disable touch while stopRequested
					return owner.stopRequested;
				}
			});
		} else {
			button = (Button)existing_View;
		}
		button.setIncludeFontPadding(false);
		// Top and bottom padding are capped at 2 px, so a default of 12 becomes 2 while left and
		// right stay unchanged; setBackColor restores this padding after it changes the
		// background.
		button.setPadding(button.getPaddingLeft(), Math.min(button.getPaddingTop(), 2), button.getPaddingRight(), Math.min(button.getPaddingBottom(), 2));
		button.setFocusable(true);
		//
		setVisible(visible);
		setAlignment(anchorPosition);
		setForeColor(foreColor);
		setBackColor(backColor);
		setOpacity(opacity);
		setEditable(enabled);
		refresh();
		setBorderStyle(borderStyle);
		setText(shownText);
		
		//Layout UI element
		if(existing_View == null) {
			// A new view gets next_id and is added to parent at that index with params from the
			// current rect; an adopted view stays where it is and only has its params rewritten.
			setId(next_id);
			parent.addView(getView(), next_id, new AbsoluteLayout.LayoutParams(
					owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1),
					owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2),
					owner.convertCoordinates(rects[owner.layoutIndex].getX(), 1),
					owner.convertCoordinates(rects[owner.layoutIndex].getY(), 2)));
		} else {
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)button.getLayoutParams();			
			lp.x = owner.convertCoordinates(rects[owner.layoutIndex].getX(), 1);
			lp.y = owner.convertCoordinates(rects[owner.layoutIndex].getY(), 2);
			lp.width = owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1);
			lp.height = owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2);
			button.setLayoutParams(lp);
		}
		
		//Actionables
		if(hasClickAction) {
			// The click handler checks stopRequested again when the click arrives, then sends
			// event "X1" for this control's ordinal on owner.formId through a new ActionDialog.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!owner.stopRequested) {
						ActionDialog dispatcher = new ActionDialog(new Handler(), owner);
						dispatcher.runEvent(owner.formId, ordinal, "X1");						
					}
				}
			});
		}
		if(hasLongClickAction) {
			button.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					//
					if (!owner.stopRequested)
					{
						// When the button sits on a page that belongs to a record grid, that
						// page's record is selected first, so the long-click action runs on the
						// right row; other pages skip this step.
						FormPage pg = container;
						RecordGridControl eme = pg.parentItem;
						if (eme != null)
						{
							eme.selectRecordOf(pg, false);								
						}
						//
						ActionDialog dispatcher = new ActionDialog(new Handler(), owner);
						dispatcher.runEvent(owner.formId, ordinal, "X18");
					}
					//
					return true; //as specified by Android framework doc
				}
			});
		}
		
		//done
		return true;
	}
	
	@Override
	public boolean detach()
	{
		if(button != null)
		{
			// Removes the touch guard and whichever action listeners the current flags say
			// attachTo added.
			button.setOnTouchListener(null);
			if(hasClickAction) button.setOnClickListener(null);
			if(hasLongClickAction) button.setOnLongClickListener(null);
		}
		// After this, getShownText falls back to shownText and the getters still read the stored
		// rects.
		button = null;
		return true;
	}
	
	@Override
	public String getShownText() {
		//
		if(button == null) {
			// Without a view, the value last stored by setText is returned.
			return shownText;
		}
		
		//Hand off to UI thread
		final StringHolder holder = new StringHolder("");
		// The StringHolder carries the text out of the UiAction; holder.value is read right after
		// this call, so the result relies on run having finished by then, and is otherwise "".
		CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
			@Override
			public void run() {
				holder.value = button.getText().toString();
			}
		});
		return holder.value;
	}
	
	@Override
	public int getItemCount()
	{
		// A button holds no list items.
		return 0;
	}
	
	@Override
	public int getHeight()
	{
		// Returns the stored, possibly scaled value in control units, before convertCoordinates.
		return rects[owner.layoutIndex].getHeight();
	} 
	
	@Override
	public View getView()
	{
		return button;
	}
	
	@Override
	public String getValue()
	{
		return getShownText();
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
	
	//Reset/update visual appearance
	@Override
	public void reset()
	{
		//Update visual
		if(button!=null) {
			refresh();
			//
			final int index = owner.layoutIndex;
			button.setLayoutParams(new AbsoluteLayout.LayoutParams(
					owner.convertCoordinates(rects[index].getWidth(), 1),
					owner.convertCoordinates(rects[index].getHeight(), 2),
					owner.convertCoordinates(rects[index].getX(), 1),
					owner.convertCoordinates(rects[index].getY(), 2))
			);
		}							
	}
	
	@Override
	public void setBackColor(String new_backcolor)
	{
		// The resolved string is what gets stored, so when setBorderStyle passes backColor back
		// in, it is resolved a second time.
		this.backColor = PathUtil.resolve(new_backcolor, owner.tablePrefix);
		//Update visual
		if(button != null) {
			// The padding is saved because setting a background drawable can replace it with the
			// drawable's own padding; it is restored at the end.
			int oldPadLeft = button.getPaddingLeft();
			int oldPadTop = button.getPaddingTop();
			int oldPadRight = button.getPaddingRight();
			int oldPadBottom = button.getPaddingBottom();
			//
			if(CUtil.StringToInt(backColor) == -1)
			{ //FGCOLOR = -1 (transparent)
				button.setBackgroundColor(Color.TRANSPARENT);
			}
			else if(CUtil.StringToInt(backColor) == -2) 
			{ //FGCOLOR = -2 (grey)
				if (borderStyle == BorderStyle.STANDARD) {
					button.setBackgroundDrawable(button.getResources().getDrawable(R.drawable.my_btn_default_small_border));
				} else {
					button.setBackgroundDrawable(button.getResources().getDrawable(R.drawable.my_btn_default_small));
				}
				// MULTIPLY tints the drawable, so light gray darkens it; in the else branch the
				// parsed color is applied the same way, and white leaves it unchanged.
				button.getBackground().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
			}
			else {
				if (borderStyle == BorderStyle.STANDARD) {
					button.setBackgroundDrawable(button.getResources().getDrawable(R.drawable.my_btn_default_small_border));
				} else {
					button.setBackgroundDrawable(button.getResources().getDrawable(R.drawable.my_btn_default_small));
				}
				button.getBackground().setColorFilter(CUtil.parseColor(backColor, owner.tablePrefix), PorterDuff.Mode.MULTIPLY);
				
			}
			button.setPadding(oldPadLeft, oldPadTop, oldPadRight, oldPadBottom);
		}
	}
	
	@Override
	public void setBorderStyle(BorderStyle new_style)
	{		
		borderStyle = new_style;
		// The border choice picks which drawable setBackColor uses, so the background is rebuilt.
		setBackColor(backColor);
	}
	
	//
	// LINKEDFIELD
	//
	@Override
	public void setText(final String new_text)
	{
		// shownText is updated even without a view, so attachTo can replay it and getShownText can
		// return it.
		shownText = new_text;
		if(button != null) {
			//Get UI to store the value (need to be on UI thread)
			CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
				@Override
				public void run() {
					CharSequence oldval = button.getText();
					// The button is updated only when its current text differs from new_text; a
					// null current text skips the update.
					if(oldval != null && !new_text.equals(oldval)) {
						button.setText(new_text);
					}
				}
			});
		}
	}
	
	@Override
	public void setEditable(boolean new_state)
	{
		this.enabled = new_state;
		if(button != null) {
			// A disabled button receives no click or long-click events.
			button.setEnabled(new_state);
		}
	}						
	
	@Override
	public void requestFocus() {
		if(button!= null) {
			// This can work because attachTo makes the button focusable.
			button.requestFocus();
		}
	}
	
}
