/*
 * Backs a two-state form control with an Android CompoundButton, built as an image-capable
 * DrawableCheckBox, a ToggleButtonView or a SwitchView wrapped in a BorderedLinearLayout,
 * depending on controlType. Geometry, text, colors and the value live in fields and in one BoxRect
 * per layout index, so they survive while no view is attached. attachTo creates or adopts a view
 * and replays that stored state, and detach saves the checked state back into tag. The value is
 * read and written as "0"/"1" on the UI thread, check changes are pushed to bound data variables
 * by notifyChanged, and user-made changes can also fire form events. layoutControl turns the
 * stored insets and image settings into padding and compound drawables, and it runs after attach,
 * reset and border changes.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CompoundButton;

import java.util.concurrent.atomic.AtomicBoolean;

public class MemoControl extends FormControl2
{
	/**
	 * Event switches for focus-in, focus-out, checked and unchecked. All start enabled,
	 * setEventFlags rewrites them from a hint, and attachTo reads them when it installs listeners.
	 */
	boolean focusInEnabled = true;
	boolean focusOutEnabled = true;
	boolean checkOnEnabled = true;
	boolean checkOffEnabled = true;
	
	/**
	 * Set by setImages and cleared by it or by attachTo when a path is empty or an image fails to
	 * load; only the NORMAL style draws images.
	 */
	boolean hasImages = false;
	String onImagePath = "";
	String offImagePath = "";
	
	boolean sizeByImage = false;
	/**
	 * Modes 3 and 4 make layoutControl fit each image proportionally inside its element area; mode
	 * 1 with sizeByImage pins the bitmaps top-left instead of filling.
	 */
	int imageMode = 3;
	boolean imageOnRight = false;
	
	/**
	 * Each pair holds one rectangle per layout index 0 and 1, filled by setInsets; in
	 * layoutControl the ctl rectangle places the images and the img rectangle bounds the text
	 * through padding.
	 */
	int ctlX[] = new int[2];
	int ctlY[] = new int[2];
	int ctlW[] = new int[2];
	int ctlH[] = new int[2];
	int imgX[] = new int[2];
	int imgY[] = new int[2];
	int imgW[] = new int[2];
	int imgH[] = new int[2];
	
	/**
	 * Raised around the setChecked calls made by setValue and setValueInt, so the checked listener
	 * still syncs data but fires no X8/X9 events for them.
	 */
	AtomicBoolean programmaticChange = new AtomicBoolean(false);
	
	public CompoundButton checkControl = null;
	public static enum ControlStyle
	{
		UNDEFINED, NORMAL, TOGGLE, SWITCH
	}
	/**
	 * Picks the widget attachTo creates and which setters apply; TOGGLE and SWITCH ignore caption
	 * text and setAlignment.
	 */
	ControlStyle controlType = ControlStyle.NORMAL;
	/**
	 * Only created for SWITCH, where it is the view getView returns and the one that gets the
	 * background and border.
	 */
	BorderedLinearLayout switchContainer = null;
	/**
	 * Labels handed to toggle and switch widgets when attachTo creates them.
	 */
	String offText = "Off";
	String onText = "On";

	public MemoControl()
	{
		typeCode = 3;
		layer = 0;
		
		// Assign two BoxRects so this works with paging
		rects = new BoxRect[2];
		rects[0] = new BoxRect();
		rects[1] = new BoxRect();
		
		caption = "";
	}

	@Override
	public void setHeight( int value ) 
	{	
		int height;
		// Only layout index 1 in layout mode 2 scales the incoming value; every other case stores
		// it unchanged in the rect of the current layout index.
		if ( owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2 )
			height = owner.scaleHeightValue(value);
		else
			height = value;
		rects[owner.layoutIndex].setHeight(height);
		if ( checkControl != null )
		{
			// An attached view gets the new height at once, converted with axis code 2 as every
			// vertical value in this class is; the cast relies on the AbsoluteLayout params
			// attachTo sets.
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)this.getView().getLayoutParams();
			params.height = owner.convertCoordinates(height, 2);
			this.getView().setLayoutParams( params );
		}
	}
	
	@Override
	public void setAlignment(Alignment alignment)
	{
		anchorPosition = alignment;
		if ( checkControl != null )
		{
			// Toggles and switches keep the gravity set at creation, but the stored anchor still
			// reaches layoutControl and the next attach.
			if ( (controlType == ControlStyle.TOGGLE) 
					|| (controlType == ControlStyle.SWITCH) )
				return;
			// Only the horizontal part counts here: every choice centers vertically, so TOP_RIGHT
			// and BOTTOM_RIGHT both give CENTER_VERTICAL|RIGHT.
			if ( (alignment == Alignment.CENTER) 
					|| (alignment == Alignment.TOP_CENTER)
					|| (alignment == Alignment.BOTTOM_CENTER) )
				checkControl.setGravity( Gravity.CENTER );
			else if ( (alignment == Alignment.CENTER_RIGHT)
					|| (alignment == Alignment.TOP_RIGHT)
					|| (alignment == Alignment.BOTTOM_RIGHT) )
				checkControl.setGravity( (Gravity.CENTER_VERTICAL|Gravity.RIGHT) );
			else
				checkControl.setGravity( (Gravity.CENTER_VERTICAL|Gravity.LEFT) );
		}
	}

	@Override
	public void setForeColor(String value)
	{
		// Stored first so attachTo can reapply it to a later view.
		foreColor = value;

		if ( checkControl != null )
		{
			checkControl.setTextColor( CUtil.parseColor(
					this.foreColor, owner.tablePrefix) );
		}
	}

	
	@Override
	public void setValue(String value)
	{
		// The raw string is kept in tag, which getValue returns while no view is attached.
		tag = value;
		// Case and all spaces are dropped before parsing, so " no " becomes "NO" and counts as
		// unchecked.
		String trimmedValue = value.toUpperCase().replace( " ", "" );

		final boolean checked;
		// A string CUtil.isNumeric accepts is checked when non-zero, so "0" is unchecked and "2"
		// checked; other text is checked unless it is empty, FALSE or NO, so "YES" or "X" is
		// checked.
		if ( CUtil.isNumeric(trimmedValue, trimmedValue.length() ) )
		{
			// Numeric value
			double dblVal = CUtil.StringToDouble( trimmedValue );
			checked = (dblVal != 0);
		}
		else
			checked = !( trimmedValue.equals("") 
				|| trimmedValue.equals("FALSE") 
				|| trimmedValue.equals("NO") );	// Assume anything else is "true"
		
		if ( checkControl != null )
		{
			// The widget changes on the UI thread with programmaticChange raised, so the checked
			// listener syncs data but raises no user events.
			CUtil.runOnUiThread( true,
					owner.uiHandler,
					new UiAction()
					{	public void run()
						{
							programmaticChange.set(true);
							checkControl.setChecked( checked );
							programmaticChange.set(false);
						}
					});
		}
		
        // Pushes the value to bound variables even when detached, where getValue returns the raw
        // tag rather than "0" or "1".
        notifyChanged( false );
	}
	
	@Override
	public void setWidth( int value )
	{
		int width;
		if ( owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2 )
			width = owner.scaleWidthValue(value);
		else
			width = value;
		rects[owner.layoutIndex].setWidth(width);
		if ( checkControl != null )
		{
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)this.getView().getLayoutParams();
			params.width = owner.convertCoordinates(width, 1);
			this.getView().setLayoutParams( params );
		}
	}
	
	@Override
	public void setX(int value) 
	{
		int xPos;
		// Horizontal values use scaleWidthValue and axis code 1 and vertical ones scaleHeightValue
		// and code 2, matching setWidth and setHeight.
		if ( owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2 )
			xPos = owner.scaleWidthValue(value);
		else
			xPos = value;
		
		rects[owner.layoutIndex].setX(xPos);
		
		if ( this.checkControl != null )
		{
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)this.getView().getLayoutParams();
			params.x = owner.convertCoordinates(xPos, 1);
			this.getView().setLayoutParams( params );
		}
	}
	
	@Override
	public void setY(int value) 
	{
		int yPos;
		if ( owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2 )
			yPos = owner.scaleHeightValue(value);
		else
			yPos = value;
		
		rects[owner.layoutIndex].setY(yPos);
		
		if ( this.checkControl != null )
		{
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)this.getView().getLayoutParams();
			params.y = owner.convertCoordinates(yPos, 2);
			this.getView().setLayoutParams( params );
		}
	}

	
	@Override
	public void refresh()
	{
		if ( checkControl != null )
		{
			// The font size comes from the entry stored for the current layout index.
			CUtil.applyFont( owner, checkControl,
					fontName, fontSizes[owner.layoutIndex],
					fontStyle, owner.tablePrefix );
		
			// Switches also need the typeface on their thumb text, passed with a style mask built
			// from fontStyle.
			if ( controlType == ControlStyle.SWITCH )
			{
				int typeFace = Typeface.NORMAL;
				// Codes 1, 4, 5 and 6 add BOLD and codes 3, 4, 6 and 7 add ITALIC, so fontStyle 4
				// gives BOLD|ITALIC and 2 stays NORMAL.
				if ( (fontStyle == 1) 
					|| (fontStyle == 4) 
					|| (fontStyle == 5) 
					|| (fontStyle == 6) )
					typeFace |= Typeface.BOLD;
				if ( (fontStyle == 3) 
					|| (fontStyle == 4) 
					|| (fontStyle == 6) 
					|| (fontStyle == 7) )
					typeFace |= Typeface.ITALIC;
				Typeface tFace = CUtil.CreateTypeface( fontName, fontStyle, owner.tablePrefix );
				((SwitchView)checkControl).setSwitchTypeface( tFace, typeFace );
			}
		}
	}
		
	@Override
	public void setViewShown(boolean state)
	{
		if ( getView() != null )
		{
			// INVISIBLE keeps the control's space in the layout; the container then relinks its
			// focus order because the set of shown controls changed.
			getView().setVisibility( (state 
					? View.VISIBLE :View.INVISIBLE) );
			container.linkFocusOrder();
		}
	}
	
	public void setImages( boolean hasImages, String onPath, 
					String offPath, boolean onRight )
	{
		this.hasImages = hasImages;
		// A bare file name, with neither kind of slash, is taken as relative to the app directory
		// and joined with a backslash before normalizing; a path with any separator is kept as
		// given.
		if ( onPath.indexOf('/') >= 0 
				|| onPath.indexOf('\\') >= 0 )
			this.onImagePath = onPath;
		else
			this.onImagePath = CUtil.normalizePath(
				CDadosCarregados.appDir	+ "\\" + onPath );
		// Both paths then go through PathUtil.resolve with the table prefix, whichever branch
		// produced them.
		this.onImagePath = PathUtil.resolve(
				onImagePath, owner.tablePrefix );
		
		if ( offPath.indexOf('/') >= 0 
				|| offPath.indexOf('\\') >= 0 )
			this.offImagePath = offPath;
		else
			this.offImagePath = CUtil.normalizePath(
				CDadosCarregados.appDir	+ "\\" + offPath );
		this.offImagePath = PathUtil.resolve(
				this.offImagePath, owner.tablePrefix );
		// An empty resolved path for either state turns images off, so one image is never shown
		// without the other.
		if ( this.offImagePath.equals("") || this.onImagePath.equals("") )
			this.hasImages = false;
		
		this.imageOnRight = onRight;
	}
	
	/**
	 * Stores the element (ctl) and text (img) rectangles for both layout indexes, used when
	 * sizeByImage is set; nothing is redrawn here, so the values take effect at the next
	 * layoutControl.
	 */
	void setInsets( boolean sizeByImage, 
			int ctlX1, int ctlY1, int ctlW1, int ctlH1,
			int imgX1, int imgY1, int imgW1, int imgH1,
			int ctlX2, int ctlY2, int ctlW2, int ctlH2,
			int imgX2, int imgY2, int imgW2, int imgH2 )
	{
		this.sizeByImage = sizeByImage;
		this.ctlX[0] = ctlX1;
		this.ctlY[0] = ctlY1;
		this.ctlW[0] = ctlW1;
		this.ctlH[0] = ctlH1;
		this.imgX[0] = imgX1;
		this.imgY[0] = imgY1;
		this.imgW[0] = imgW1;
		this.imgH[0] = imgH1;
		// Index 1 is scaled from the first set in modes 1 and 2, taken from the second set in mode
		// 3 and copied unchanged otherwise.
		if ( (CDadosCarregados.layoutMode == 1) || (CDadosCarregados.layoutMode == 2) )
		{
			this.ctlX[1] = owner.scaleWidthValue( ctlX1 );
			this.ctlY[1] = owner.scaleHeightValue( ctlY1 );
			this.ctlW[1] = owner.scaleWidthValue( ctlW1 );
			this.ctlH[1] = owner.scaleHeightValue( ctlH1 );
			this.imgX[1] = owner.scaleWidthValue( imgX1 );
			this.imgY[1] = owner.scaleHeightValue( imgY1 );
			this.imgW[1] = owner.scaleWidthValue( imgW1 );
			this.imgH[1] = owner.scaleHeightValue( imgH1 );
		}
		else if ( CDadosCarregados.layoutMode == 3 )
		{
			this.ctlX[1] = ctlX2;
			this.ctlY[1] = ctlY2;
			this.ctlW[1] = ctlW2;
			this.ctlH[1] = ctlH2;
			this.imgX[1] = imgX2;
			this.imgY[1] = imgY2;
			this.imgW[1] = imgW2;
			this.imgH[1] = imgH2;
		}
		else
		{
			this.ctlX[1] = ctlX1;
			this.ctlY[1] = ctlY1;
			this.ctlW[1] = ctlW1;
			this.ctlH[1] = ctlH1;
			this.imgX[1] = imgX1;
			this.imgY[1] = imgY1;
			this.imgW[1] = imgW1;
			this.imgH[1] = imgH1;
		}
	}
	
	/**
	 * Applies padding and, for image check boxes, the compound drawable for the current layout
	 * index; with no attached view it returns at once.
	 */
	void layoutControl()
	{
		if ( checkControl != null )
		{
			// Control size in pixels, the reference the padding is measured from.
			int dWidth = owner.convertCoordinates(
					rects[owner.layoutIndex].getWidth(), 1 );
			int dHeight = owner.convertCoordinates(
					rects[owner.layoutIndex].getHeight(), 2 );
			if ( sizeByImage )
			{
				// With sizeByImage the padding confines text to the img rectangle: for a 100 px
				// wide control whose img rectangle ends at 60 px, padRight is 40; padLeft stays 0
				// because the left offset comes from the compound drawable padding set further
				// down.
				int rightSpace = owner.convertCoordinates(
						imgX[owner.layoutIndex]
						+ imgW[owner.layoutIndex], 1 );
				int bottomSpace = owner.convertCoordinates(
						imgY[owner.layoutIndex]
						+ imgH[owner.layoutIndex], 2 );
				final int padLeft = 0;
				final int padTop = owner.convertCoordinates(
						imgY[owner.layoutIndex], 2 );
				final int padRight = dWidth - rightSpace;
				final int padBottom = dHeight - bottomSpace;
				
				checkControl.setPadding( padLeft, padTop,
						padRight, padBottom );
			}
			else if ( !hasImages )
			{
				checkControl.setPadding( 0, 0, 0, 0 );
			}
			else if ( borderStyle == BorderStyle.CUSTOM )
			{
				// layoutCustom fills the four holders with the custom border's padding.
				final IntHolder pLeft0 = new IntHolder(0);
				final IntHolder pTop0 = new IntHolder(0);
				final IntHolder pRight0 = new IntHolder(0);
				final IntHolder pBottom0 = new IntHolder(0);

				layoutCustom( pLeft0, pTop0, pRight0, pBottom0 );
				
				// Widen each non-empty padding slightly
				if ( pLeft0.value > 0 )
					pLeft0.value += 2;
				if ( pTop0.value > 0 )
					pTop0.value += 1;
				if ( pRight0.value > 0 )
					pRight0.value += 1;
				if ( pBottom0.value > 0 )
					pBottom0.value += 1;
				
				checkControl.setPadding( pLeft0.value, pTop0.value,
						pRight0.value, pBottom0.value );
			}
			else if ( borderStyle == BorderStyle.STANDARD )
			{
				checkControl.setPadding( 1, 1, 1, 1 ); 
			}
			else
				checkControl.setPadding( 0, 0, 0, 0 );
		}
		else
			return;
		
		// Only the NORMAL style has the image check box; toggles and switches keep their look.
		if ( hasImages && (checkControl instanceof DrawableCheckBox) )
		{
			int dWidth = owner.convertCoordinates(
					rects[owner.layoutIndex].getWidth(), 1 );
			int dHeight = owner.convertCoordinates(
					rects[owner.layoutIndex].getHeight(), 2 );
			DrawableCheckBox checkBox = (DrawableCheckBox)checkControl;
			// The state list only exists when attachTo loaded both bitmaps, so without it no image
			// work is done.
			final StateListDrawable stateList = checkBox.stateList;
			if ( stateList != null )
			{
				if ( sizeByImage )
				{
					// Element area for one image in pixels; it is recomputed from scratch for the
					// second image because the fitting below changes these locals.
					int elLeft = owner.convertCoordinates(
							ctlX[owner.layoutIndex], 1 );
					int elTop = owner.convertCoordinates(
							ctlY[owner.layoutIndex], 2 );
					int elWidth = owner.convertCoordinates(
							ctlW[owner.layoutIndex], 1 );
					int elHeight = owner.convertCoordinates(
							ctlH[owner.layoutIndex], 2 );
					if ( (imageMode == 3)
							|| (imageMode == 4) )
					{
						// Keep the image proportional and center it
						// inside the element area
						double propHeight = (double)elHeight;
						// Example: a 100 x 50 element with aspect 1 gives propWidth 50, so the
						// image sits 25 px in at 50 wide; with aspect 4 propWidth is 200, so the
						// height shrinks to 25 and the top moves down 12.
						int propWidth = (int)( propHeight 
								* checkBox.checkedAspect );
						if ( propWidth < elWidth )
						{
							elLeft += (elWidth - propWidth ) / 2;
							elWidth = propWidth;
						}
						else if ( propWidth > elWidth )
						{
							int fitHeight = (int)( propHeight
									* ((double)elWidth / (double)propWidth) );
							elTop += (elHeight - fitHeight ) / 2;
							elHeight = fitHeight;
						}
					}
					
					// The insets make the drawable span the whole control while the bitmap sits in
					// the element rectangle; the right and bottom insets are what remains of the
					// control width and height.
					int offRight = elLeft + elWidth;
					InsetDrawable imageOff = new InsetDrawable(checkBox.uncheckedImage, elLeft, elTop,
							dWidth - offRight, dHeight - (elTop + elHeight) );
					
					elLeft = owner.convertCoordinates(
							ctlX[owner.layoutIndex], 1 );
					elTop = owner.convertCoordinates(
							ctlY[owner.layoutIndex], 2 );
					elWidth = owner.convertCoordinates(
							ctlW[owner.layoutIndex], 1 );
					elHeight = owner.convertCoordinates(
							ctlH[owner.layoutIndex], 2 );
					if ( (imageMode == 3)
							|| (imageMode == 4) )
					{
						// Keep the image proportional and center it
						// inside the element area
						double propHeight = (double)elHeight;
						int propWidth = (int)( propHeight 
								* checkBox.uncheckedAspect );
						if ( propWidth < elWidth )
						{
							elLeft += (elWidth - propWidth ) / 2;
							elWidth = propWidth;
						}
						else if ( propWidth > elWidth )
						{
							int fitHeight = (int)( propHeight
									* ((double)elWidth / (double)propWidth) );
							elTop += (elHeight - fitHeight ) / 2;
							elHeight = fitHeight;
						}
					}
					
					InsetDrawable imageOn = new InsetDrawable(checkBox.checkedImage, elLeft, elTop,
							dWidth - (elLeft + elWidth), dHeight - (elTop + elHeight) );
					
					// Rebuild the state list with the inset images
					checkBox.stateList = new StateListDrawable();
					// Built fresh from the raw bitmaps each time, so repeated layouts do not wrap
					// earlier insets again.
					checkBox.stateList.addState( checkBox.checkedState,
							imageOn );
					checkBox.stateList.addState( checkBox.uncheckedState,
							imageOff );
					
					// Half the difference of top and bottom padding, e.g. 10 and 4 give 3;
					// shifting the bounds up by it offsets the move TextView gives a left compound
					// drawable when the padded area is off-center.
					int centerAdjust = 
							( checkControl.getPaddingTop() 
								- checkControl.getPaddingBottom() ) 
								/ 2;
					checkBox.stateList.setBounds( 0, -centerAdjust, dWidth, dHeight - centerAdjust );
					
					checkControl.setCompoundDrawablePadding( - offRight );
					
					// This gap replaces the one set just before: with padLeft 0 the text starts at
					// 0 + dWidth + (imgX - dWidth), which is the converted imgX.
					checkControl.setCompoundDrawablePadding( owner.convertCoordinates(imgX[owner.layoutIndex], 1) - dWidth );
					checkControl.setCompoundDrawables(
							checkBox.stateList, null, null, null);
					// Here the full anchor applies, vertical and horizontal, unlike in
					// setAlignment.
					if ( anchorPosition == Alignment.TOP_LEFT )
						checkControl.setGravity( Gravity.TOP | Gravity.LEFT );
					else if ( anchorPosition == Alignment.TOP_CENTER )
						checkControl.setGravity( Gravity.TOP | Gravity.CENTER_HORIZONTAL );
					else if ( anchorPosition == Alignment.TOP_RIGHT )
						checkControl.setGravity( Gravity.TOP | Gravity.RIGHT );
					else if ( anchorPosition == Alignment.CENTER_LEFT )
						checkControl.setGravity( Gravity.CENTER_VERTICAL | Gravity.LEFT );
					else if ( anchorPosition == Alignment.CENTER )
						checkControl.setGravity( Gravity.CENTER );
					else if ( anchorPosition == Alignment.CENTER_RIGHT )
						checkControl.setGravity( Gravity.CENTER_VERTICAL | Gravity.RIGHT );
					else if ( anchorPosition == Alignment.BOTTOM_LEFT )
						checkControl.setGravity( Gravity.BOTTOM | Gravity.LEFT );
					else if ( anchorPosition == Alignment.BOTTOM_CENTER )
						checkControl.setGravity( Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL );
					else if ( anchorPosition == Alignment.BOTTOM_RIGHT )
						checkControl.setGravity( Gravity.BOTTOM | Gravity.RIGHT );

				}
				else
				{
					// Without sizeByImage the images are scaled to the control height with the
					// checked image's aspect, e.g. 40 px high with aspect 1.5 gives 60 x 40.
					double heightInPixels = 
							owner.convertCoordinates(
									rects[owner.layoutIndex].getHeight(), 2 );
					stateList.setBounds( 0, 0, 
							(int)(heightInPixels * checkBox.checkedAspect),
						owner.convertCoordinates(
								rects[owner.layoutIndex].getHeight(), 2 ));
					
					if ( (anchorPosition == Alignment.CENTER) 
							|| (anchorPosition == Alignment.TOP_CENTER)
							|| (anchorPosition == Alignment.BOTTOM_CENTER) )
						checkControl.setGravity( Gravity.CENTER );
					else if ( (anchorPosition == Alignment.CENTER_RIGHT)
							|| (anchorPosition == Alignment.TOP_RIGHT)
							|| (anchorPosition == Alignment.BOTTOM_RIGHT) )
						checkControl.setGravity( (Gravity.CENTER_VERTICAL|Gravity.RIGHT) );
					else
						checkControl.setGravity( (Gravity.CENTER_VERTICAL|Gravity.LEFT) );
					
					
					// imageOnRight puts the images after the text instead of before it.
					if ( !imageOnRight )
						checkControl.setCompoundDrawables(
								checkBox.stateList, null, null, null);
					else
						checkControl.setCompoundDrawables( 
								null, null, checkBox.stateList, null);		
				}
			}
		}
	}
	
	public void setImageMode( int value )
	{
		this.imageMode = value;
	}
	
	public void setValueInt( final int intValue )
	{
		// The tag keeps the integer as text, so a detached getValue returns it.
		tag = CUtil.intToString( intValue );
		if ( checkControl != null )
		{
			CUtil.runOnUiThread( true, 
					owner.uiHandler,
					new UiAction()
			{
				public void run()
				{
					programmaticChange.set(true);
					// Any non-zero integer checks the box.
					checkControl.setChecked( intValue != 0 );
					programmaticChange.set(false);
				}
			});
		}

        notifyChanged( true );
	}
	
	void notifyChanged( boolean forValueInt )
	{
		// Row bindings cover indexes 0 to 999 and column bindings 0 to 99, and a control can feed
		// both; column writes pass the owning form, row writes pass null, and outside those ranges
		// nothing is written.
		if ( (dataRow >= 0) && (dataRow < 1000) )
		{
			CDadosCarregados.setVariable( null, null,
					dataRow, getValue(), true, false,
					owner.tablePrefix );
		}
		if ( (dataCol >= 0) && (dataCol < 100) )
		{
			CDadosCarregados.setVariable( owner, null,
					dataCol, getValue(), true, false,
					owner.tablePrefix );
		}
	}	
	
	/**
	 * Needs an existing checkControl; attachTo calls it with the z-order right after the view is
	 * created.
	 */
	public void setControlId(int id)
	{
		this.viewId = id;
		checkControl.setId( id );
	}	


	@Override
	public void setEventFlags( String hint )
	{
		focusInEnabled = false;
		focusOutEnabled = false;
		checkOnEnabled = false;
		checkOffEnabled = false;
		
		// All four events are switched off first, then each X2, X3, X8 or X9 token turns one back
		// on, ignoring case; other tokens are skipped, so a hint naming none leaves every event
		// off.
		CMyToken hintToken = new CMyToken( hint, CDadosCarregados.tokenSeparator );
		while ( hintToken.HasTokens())
		{
			String keyword = hintToken.GetNextToken();
			if ( keyword.equalsIgnoreCase("X2") )
				focusInEnabled = true;
			else if ( keyword.equalsIgnoreCase("X3") )
				focusOutEnabled = true;
			else if ( keyword.equalsIgnoreCase("X8") )
				checkOnEnabled = true;
			else if ( keyword.equalsIgnoreCase("X9") )
				checkOffEnabled = true;
		}
	}

	@Override
	public boolean attachTo(
			AbsoluteLayout layout, int zOrder, 
			Context context, View v )
	{
		if ( checkControl != null ) // Set to null when "disconnected"
		{
			detach();
		}
		
		if ( v == null )
		{
			// With no view given, a new widget is built for the style; otherwise the passed view
			// is adopted below.
			if ( controlType == ControlStyle.TOGGLE )
			{
				checkControl = new ToggleButtonView( context );
				((ToggleButtonView)checkControl).setTextOn( this.onText );
				((ToggleButtonView)checkControl).setTextOff( this.offText );
				((ToggleButtonView)checkControl).setGravity( Gravity.CENTER_HORIZONTAL | Gravity.TOP );
			}
			else if ( controlType == ControlStyle.SWITCH )
			{
				checkControl = new SwitchView( context );
				((SwitchView)checkControl).setTextOn( this.onText );
				((SwitchView)checkControl).setTextOff( this.offText );
				
				// The switch is wrapped so getView returns the container, which carries the border
				// and background.
				switchContainer = new BorderedLinearLayout( context );
				switchContainer.addView( checkControl );
			}
			else
			{
				DrawableCheckBox checkBox = new DrawableCheckBox( context );
				checkControl = checkBox;
				if ( this.hasImages )
				{
					try
					{
						// Bitmaps load straight from the resolved paths; any exception in this
						// block turns images off and leaves a plain check box.
						checkBox.checkedImage = new BitmapDrawable(this.onImagePath);
						// Image mode 1 with sizeByImage keeps the bitmap at its own size in the
						// top-left; every other case stretches it to the drawable bounds.
						if ( (this.imageMode == 1)
								&& this.sizeByImage )
							checkBox.checkedImage.setGravity( Gravity.TOP | Gravity.LEFT );
						else
							checkBox.checkedImage.setGravity( Gravity.FILL );
						checkBox.uncheckedImage = new BitmapDrawable(this.offImagePath);
						if ( (this.imageMode == 1)
								&& this.sizeByImage )
							checkBox.uncheckedImage.setGravity( Gravity.TOP | Gravity.LEFT );
						else
							checkBox.uncheckedImage.setGravity( Gravity.FILL );
						
						if ( checkBox.uncheckedImage == null
								|| checkBox.checkedImage == null )
							hasImages = false;
						else
						{
							checkBox.stateList = new StateListDrawable();
							// With sizeByImage the state arrays are kept in fields because
							// layoutControl rebuilds the list with those same arrays.
							if ( sizeByImage )
							{
							    InsetDrawable imageOn = new InsetDrawable(checkBox.checkedImage, 0);
							    InsetDrawable imageOff = new InsetDrawable(checkBox.uncheckedImage, 0);
								checkBox.checkedState = 
										new int[] {android.R.attr.state_checked};
								checkBox.uncheckedState = 
										new int[] {-android.R.attr.state_checked};
								checkBox.stateList.addState(
										checkBox.checkedState, 
										imageOn 
									);
								checkBox.stateList.addState(
										checkBox.uncheckedState, 
										imageOff 
									);
							}
							else
							{
								checkBox.stateList.addState(
										new int[] {android.R.attr.state_checked},
										checkBox.checkedImage );
								checkBox.stateList.addState(
										new int[] {-android.R.attr.state_checked},
										checkBox.uncheckedImage );
							}
							
							// Width / height ratios of both images
							if ( checkBox.uncheckedImage.getBitmap().getHeight() != 0 )
							{
								// Aspect is width over height, e.g. a 60 x 20 bitmap gives 3.0; a
								// zero height leaves the aspect field as it was.
								double hp1 = checkBox.uncheckedImage.getBitmap().getWidth();
								double hp2 = checkBox.uncheckedImage.getBitmap().getHeight();
								double hp0 = hp1 / hp2;
								checkBox.uncheckedAspect = hp0;
							}
							
							if ( checkBox.checkedImage.getBitmap().getHeight() != 0 )
							{
								double hp1 = checkBox.checkedImage.getBitmap().getWidth();
								double hp2 = checkBox.checkedImage.getBitmap().getHeight();
								double hp0 = hp1 / hp2;
								checkBox.checkedAspect = hp0;
							}
						}
					}
					catch( Exception e )
					{
						hasImages = false;
					}
				}
				
				if ( hasImages && (checkControl != null) )
				{
					// Removes the standard check mark so only the compound images show: on API 20
					// and up it is cleared with null, below that replaced by an empty state list.
					if ( Build.VERSION.SDK_INT >= 20 )
						checkControl.setButtonDrawable(null);
					else
						checkControl.setButtonDrawable( new StateListDrawable() );
				}
			}
		}
		else
		{
			if ( controlType == ControlStyle.SWITCH )
			{
				// An adopted switch view is the container, with the switch itself as its first
				// child.
				this.switchContainer = (BorderedLinearLayout) v;
				this.checkControl = (CompoundButton)this.switchContainer.getChildAt(0);
			}
			else
				this.checkControl = (CompoundButton)v;
		}
		
		// These setters reapply the stored state to the new control, so they must run after
		// checkControl is assigned; setValue(tag) restores the checked state saved by
		// detach.
		checkControl.setFocusable(true);
		setVisible( visible );
		setAlignment( anchorPosition );
		refresh();
		setForeColor( foreColor );
		setBackColor( backColor );
		setOpacity( opacity );
		setEditable( enabled );
		setBorderStyle( borderStyle );
		setText( shownText );
		setValue( tag );
		// Re-runs the path checks on the stored paths, so a path that is empty again turns images
		// off.
		setImages( hasImages, this.onImagePath, this.offImagePath, imageOnRight );
		
		checkControl.setOnTouchListener( new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning true swallows only ACTION_DOWN while the owner is busy (stopRequested), so no
				// tap can begin; every other event still reaches the control.
				return owner.stopRequested 
                    && (event.getAction() == MotionEvent.ACTION_DOWN);
			}
		});
			
		// A new view is added at index zOrder with its id set to the same number; an adopted view
		// keeps its parent and only gets its position and size refreshed.
		if ( v == null )
		{
			// Can call getView now
			setControlId( zOrder );
			layout.addView( 
					getView(),
						zOrder,
						new AbsoluteLayout.LayoutParams(
							owner.convertCoordinates(
								rects[owner.layoutIndex].getWidth(), 1 ),
							owner.convertCoordinates(
								rects[owner.layoutIndex].getHeight(), 2 ),
							owner.convertCoordinates(
								rects[owner.layoutIndex].getX(), 1 ),
							owner.convertCoordinates(
								rects[owner.layoutIndex].getY(), 2 )));
		}
		else
		{
			AbsoluteLayout.LayoutParams lp = 
				(AbsoluteLayout.LayoutParams)getView().getLayoutParams();
			lp.x = owner.convertCoordinates(
					rects[owner.layoutIndex].getX(), 1 );
			lp.y = owner.convertCoordinates(
					rects[owner.layoutIndex].getY(), 2 );
			lp.width = owner.convertCoordinates(
					rects[owner.layoutIndex].getWidth(), 1 );
			lp.height = owner.convertCoordinates(
					rects[owner.layoutIndex].getHeight(), 2 );
			getView().setLayoutParams(lp);
		}
		
		// Runs once the view has layout params, so padding and images match the current size.
		layoutControl();
		
		// Set listeners
		if ( focusInEnabled || focusOutEnabled )
			checkControl.setOnFocusChangeListener(
					new View.OnFocusChangeListener()
		{
			// Installed only when a focus event is enabled: X2 fires on gaining focus and X3 on
			// losing it, each through a new ActionDialog with the form id and this control's
			// ordinal.
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if ( hasFocus && focusInEnabled )
				{
					ActionDialog cd = new ActionDialog( new Handler(),
							owner );
					cd.runEvent(	owner.formId, ordinal, "X2" );
				}
				if ( !hasFocus && focusOutEnabled )
				{
					ActionDialog cd = new ActionDialog( new Handler(),
							owner );
					cd.runEvent(	owner.formId, ordinal, "X3" );
				}
			}
		});
		// The checked listener is also needed when the value is linked to a data row or column, so
		// bound values stay in sync even without X8/X9 events; loadFromRecord links them only
		// after attachTo, so it is always set.
		{
			checkControl.setOnCheckedChangeListener(
					new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged( CompoundButton buttont, boolean checked )
				{
					// Bound variables are updated on every change, user or programmatic, before
					// any event is considered.
					notifyChanged( true );
					if ( !programmaticChange.get() )
					{
						if ( checked && checkOnEnabled )
						{
							ActionDialog cd = new ActionDialog( new Handler(),
									owner );
							cd.runEvent(	owner.formId, ordinal, "X8" );
						}
						if ( !checked && checkOffEnabled )
						{
							ActionDialog cd = new ActionDialog( new Handler(),
									owner );
							cd.runEvent(	owner.formId, ordinal, "X9" );
						}						
					}
					else
						programmaticChange.set(false);
				}
			});
		}
		return true;
	}

	@Override
	public boolean detach()
	{
		// Saving the current state in tag first lets the next attachTo restore it through
		// setValue(tag).
		tag = getValue();
		if ( checkControl != null )
		{
			if ( focusInEnabled || focusOutEnabled )
				checkControl.setOnFocusChangeListener( null );
			if ( checkOnEnabled || checkOffEnabled 
					|| (dataRow >= 0 && dataRow < 1000)
					|| (dataCol >= 0 && dataCol < 100 ))
				checkControl.setOnCheckedChangeListener( null );
		}
		// A null control marks this as detached; the setters test it to decide whether to touch a
		// widget.
		checkControl = null;
		return true;
	}

	@Override
	public String getShownText() 
	{
		// The holder lets the UI-thread action hand the text back; it is read right after
		// runOnUiThread returns and stays empty when detached.
		final StringHolder cText = new StringHolder("");
		if ( checkControl != null )
		{
			CUtil.runOnUiThread( true,
					owner.uiHandler,
					new UiAction()
			{
				public void run()
				{
					cText.value
					   = checkControl.getText().toString();
				}
			});
		}
		return cText.value;
	}	
	
	@Override
	public int getHeight()
	{
		return rects[owner.layoutIndex].getHeight();
	}

	@Override
	public int getItemCount() {
		return 0;
	}

	@Override
	public View getView() 
	{
		// For a switch the container is what sits in the layout, so sizing and visibility apply to
		// it.
		if ( controlType == ControlStyle.SWITCH )
			return this.switchContainer;
		else
			return this.checkControl;
	}

	
	@Override
	public String getValue()
	{
		// Detached, the raw tag is returned as it was set; attached, the answer is "0" or "1".
		if ( checkControl == null )
			return tag; 
		else
		{
			final StringHolder text = new StringHolder("");
			CUtil.runOnUiThread( true,
					owner.uiHandler,
					new UiAction()
			{
				public void run()
				{
					if ( !checkControl.isChecked() )
						text.value = "0";
					else
						text.value = "1";
				}
			});
		
			return text.value;
		}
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
		if ( checkControl != null )
		{		
			// Reapplies the font, replaces the layout params outright from the current layout
			// index, then redoes padding and images for the new size.
			refresh();
			int counter = owner.layoutIndex;
			getView().setLayoutParams(
					new AbsoluteLayout.LayoutParams(
						owner.convertCoordinates(
								rects[counter].getWidth(), 1 ),
						owner.convertCoordinates(
								rects[counter].getHeight(), 2 ),
						owner.convertCoordinates(
								rects[counter].getX(), 1 ),
						owner.convertCoordinates(
								rects[counter].getY(), 2 )));
			
			layoutControl();
		}
	}

	
	@Override
	public void setBackColor(String value) 
	{
		this.backColor = value;

		if ( this.checkControl != null )
		{
			try
			{
				// Toggles keep their own background and a switch colors its container; any
				// exception from parsing or applying the color is ignored.
				if ( this.controlType != ControlStyle.TOGGLE )
				{
					if ( this.controlType == ControlStyle.SWITCH )
						this.switchContainer.setBackgroundColor( CUtil.parseColor(
								this.backColor, owner.tablePrefix) );
					else
						this.checkControl.setBackgroundColor( CUtil.parseColor(
								this.backColor, owner.tablePrefix) );
				}
			}
			catch(Exception e)
			{}
		}
	}

	@Override
	public void setBorderStyle( BorderStyle value )
	{
		borderStyle = value;
		if ( checkControl != null )
		{
			// Toggles never draw the border and the others draw it only for STANDARD; padding is
			// recomputed afterwards because layoutControl picks it by border style.
			if ( this.controlType == ControlStyle.TOGGLE )
			{
				((ToggleButtonView)checkControl).drawBorder = false;
			}
			else if ( this.controlType == ControlStyle.SWITCH )
			{
				this.switchContainer.drawBorder = 
					(value == BorderStyle.STANDARD) ? true : false;
			}
			else
			{
				((DrawableCheckBox)checkControl).drawBorder = (value == BorderStyle.STANDARD) ? true : false;
			}
			layoutControl();
		}
	}

	@Override
	public void setText( final String value )
	{
		shownText = value;
		if ( checkControl != null )
		{
			CUtil.runOnUiThread( true,
					owner.uiHandler,
					new UiAction()
			{
				public void run()
				{
					// Toggles and switches show onText and offText, so the caption is kept in
					// shownText but not displayed.
					if ( (controlType != ControlStyle.TOGGLE)
							&& (controlType != ControlStyle.SWITCH) )
						checkControl.setText( value );
				}
			});
		}
	}

	@Override
	public void setEditable(boolean value)
	{
		enabled = value;
		if ( checkControl != null )
		{
			// The container relinks its focus order after the enabled state changes.
			checkControl.setEnabled( value );
			container.linkFocusOrder();
		}
	}

	@Override
	public void requestFocus() {
		if ( checkControl != null )
			checkControl.requestFocus();
	}
}
