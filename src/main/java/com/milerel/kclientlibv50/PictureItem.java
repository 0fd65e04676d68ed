/*
 * Shows a picture with a text label over it as one form control: a container layout holds an image
 * view (a zoomable one when imageMode is 5) and a transparent text view, each placed at its own
 * offset inside the container. setValue and setPressedPath turn raw strings into file paths
 * against baseDir or the app directory. refreshImage then decodes those files into a state-list
 * background, or hands the load to Picasso for grid rows that need no pressed image. attachTo
 * builds or adopts the views, replays the stored properties onto them, places the container on the
 * page and wires click, long-click and touch listeners; detach removes them and drops the view
 * references. Setters such as setAlignment, setForeColor, setValue and setText store their value
 * first and touch views only when those exist, so properties set before attachment are applied
 * later by attachTo.
 */
package com.milerel.kclientlibv50;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * Layout values are kept in two-slot arrays; the slot is picked everywhere by owner.layoutIndex, and
 * setPositions fills both slots.
 */
@SuppressWarnings("deprecation")
public class PictureItem extends FormControl2
{
	/**
	 * Bit 1 turns on wrapping with a line count computed from the height, and bit 2 ellipsizes at
	 * the end; setTextFlags applies both.
	 */
	int textFlags = 0;
	/**
	 * Prefix joined to relative paths in setValue and setPressedPath; when empty, bare file names
	 * go under CDadosCarregados.appDir instead.
	 */
	String baseDir = "";
	/**
	 * Resolved path of the main image, returned by getValue; refreshImage replaces it with a local
	 * copy when it points at a remote URL.
	 */
	String filePath = "";
	/**
	 * Resolved path of the image shown while pressed; refreshImage reads it only when mode2 is 3.
	 */
	String pressedPath = "";
	String rawPath = "";
	/**
	 * imageMode picks how refreshImage draws: 2 fill, 3 fit, 4 center, 5 zoom view, and any other
	 * value draws the bitmap at the top-left corner. createViews also picks the image view class
	 * from it. mode2 3 adds the pressed image state, and mode2 2 makes attachTo install the
	 * touch-dimming listeners.
	 */
	int imageMode, mode2;
	/**
	 * Container size in pixels, captured on each ACTION_DOWN and compared against on ACTION_MOVE.
	 */
	float touchWidth = 0, touchHeight = 0;
	/**
	 * True from ACTION_DOWN until an UP, a CANCEL or a move outside the bounds restores full
	 * opacity; while it is false, later events of the gesture are ignored.
	 */
	boolean touching = false;
	/**
	 * Image and text rects inside the container, in form units; they are converted to pixels with
	 * owner.convertCoordinates at each use (axis 1 for x and width, 2 for y and height).
	 */
	int[] xPositions = new int[2];
	int[] yPositions = new int[2];
	int[] widths = new int[2];
	int[] heights = new int[2];
	int[] textXPositions = new int[2];
	int[] textYPositions = new int[2];
	int[] textWidths = new int[2];
	int[] textHeights = new int[2];
	/**
	 * attachTo and detach read clickable and longClickable; setEventFlags clears both before
	 * enabling them from its tokens. When layoutComputed is false, setBorderStyle recomputes the
	 * inner rects from layoutCustom insets and overwrites what setPositions stored.
	 */
	boolean clickable = true, longClickable = true, layoutComputed;
	// special control refs
	public FormLayout container2 = null;
	/**
	 * The image view is always child 0 of container2 and the text view child 1, as createViews
	 * adds them; attachTo relies on that order when it adopts an existing container.
	 */
	View imageView = null;
	TextView textView = null;

	public PictureItem()
	{
		// A fresh item starts with the caption empty and both rect slots allocated, so owner.layoutIndex can
		// index rects before any layout call.
		typeCode = 11;
		this.layer = 0;
		rects = new BoxRect[2]; rects[0] = new BoxRect(); rects[1] = new BoxRect();
		caption = "";
	}

	/**
	 * Returns a power-of-two subsample factor from the bounds already read into options. With
	 * atLeastOneDimension the factor doubles while both halved sides stay above the request, so
	 * the decoded image stays roughly at or above the request on both sides. Example: a 4000x3000
	 * image for a 1000x500 request gives halves 2000x1500; at 1 both exceed, so the factor becomes
	 * 2; at 2 the width gives 1000, which is not above 1000, so the result is 2 and the decode is
	 * 2000x1500. When the image does not exceed the request, the result is 1.
	 */
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight, boolean atLeastOneDimension) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (atLeastOneDimension) {
			if (height > reqHeight && width > reqWidth) {

				final int halfHeight = height / 2;
				final int halfWidth = width / 2;

				// Calculate the largest inSampleSize value that keeps both
				// height and width larger than the requested height and width.
				while ((halfHeight / inSampleSize) > reqHeight
						&& (halfWidth / inSampleSize) > reqWidth) {
					inSampleSize *= 2;
				}
			}
		}
		else {
			// Here the factor keeps doubling while either halved side exceeds the request.
			// Example: the same 4000x3000 image for 1000x500 goes 1 to 2 (2000 > 1000) and then 2
			// to 4 (750 > 500); at 4 the halves 500 and 375 exceed neither, so the result is 4 and
			// the decode is 1000x750, which the caller still scales down.
			if (height > reqHeight || width > reqWidth) {

				final int halfHeight = height / 2;
				final int halfWidth = width / 2;

				/* Keep doubling inSampleSize while either the height
				or the width stays larger than the requested one*/
				while ((halfHeight / inSampleSize) > reqHeight
						|| (halfWidth / inSampleSize) > reqWidth) {
					inSampleSize *= 2;
				}
			}
		}
		return inSampleSize;
	}

	/**
	 * Decodes the file twice: the first pass only measures it, and the second decodes at the
	 * computed subsample factor. Returns null when BitmapFactory cannot decode the file.
	 */
	public static Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight, boolean atLeastOneDimension) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call returns no bitmap; it only fills outWidth and
		// outHeight for calculateInSampleSize.
		BitmapFactory.decodeFile(filePath, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, atLeastOneDimension);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * Stores the height in the current rect slot and then pushes it to the container's layout
	 * params, to the image and text heights, to the text line count, to the inner layout and
	 * finally to the bitmap.
	 */
	@Override
	public void setHeight(int fontSize)
	{
		// The value is scaled only when slot 1 is active and layoutMode is 2; in every other case
		// it is stored as given.
		if ((owner.layoutIndex == 1) && (CDadosCarregados.layoutMode == 2))
			fontSize = owner.scaleHeightValue(fontSize);
		rects[owner.layoutIndex].setHeight(fontSize);
		if (container2 != null)
		{
            android.widget.AbsoluteLayout.LayoutParams lp = (android.widget.AbsoluteLayout.LayoutParams) container2.getLayoutParams();
			lp.height = owner.convertCoordinates(fontSize, 2);
            container2.setLayoutParams(lp);
		}
		// The image and text heights take the full control height here; setBorderStyle, called
		// next, replaces them with inset values unless layoutComputed is set.
		heights[owner.layoutIndex] = fontSize;
		textHeights[owner.layoutIndex] = fontSize;
		updateTextLines();
		// setBorderStyle must run before refreshImage, because the fit, center and default bitmaps
		// are created at the size held in widths and heights.
		setBorderStyle(this.borderStyle);
		refreshImage();
	}

	/**
	 * anchorPosition is stored even without a text view, so that attachTo can apply it later; an
	 * alignment matching none of the branches leaves the gravity unchanged.
	 */
	@Override
	public void setAlignment(FormControl2.Alignment alignment)
	{
		anchorPosition = alignment;
		if (textView == null)
			return;
		if (alignment == Alignment.CENTER_LEFT)
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		else if (alignment == Alignment.CENTER)
			textView.setGravity(Gravity.CENTER);
		else if (alignment == Alignment.CENTER_RIGHT)
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		else if (alignment == Alignment.TOP_LEFT)
			textView.setGravity(Gravity.TOP | Gravity.LEFT);
		else if (alignment == Alignment.TOP_CENTER)
			textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		else if (alignment == Alignment.TOP_RIGHT)
			textView.setGravity(Gravity.TOP | Gravity.RIGHT);
		else if (alignment == Alignment.BOTTOM_LEFT)
			textView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		else if (alignment == Alignment.BOTTOM_CENTER)
			textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		else if (alignment == Alignment.BOTTOM_RIGHT)
			textView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
	}

	@Override
	public void setForeColor(String caption)
	{
		// The value is the text colour.
		foreColor = caption;
		if (textView != null)
			textView.setTextColor(CUtil.parseColor(caption, owner.tablePrefix));
	}

	/**
	 * tag keeps the raw value so that attachTo can resolve it again; filePath gets the resolved
	 * form.
	 */
	@Override
	public void setValue(String value)
	{
		this.tag = value;
		if ((value.indexOf("://") < 0) || CUtil.Left(value, 7).equalsIgnoreCase("file://"))
			value = CUtil.normalizePath(value);
		if (value.equals(""))
			filePath = "";
		else
		{
			if (baseDir.equals(""))
			{
				// Without baseDir, a value that contains a slash or a backslash is used as it is,
				// and a bare file name is joined to CDadosCarregados.appDir.
				if ((value.indexOf("\\") >= 0) || (value.indexOf("/") >= 0))
					filePath = value;
				else
					filePath = CUtil.normalizePath(CDadosCarregados.appDir + "\\" + value); // full dir path
			}
			else
			{
				// When the normalized baseDir ends in a slash, a value whose normalized form
				// starts with one is passed through CUtil.mid(value, 1) before it is appended.
				// Otherwise, a leading slash in the value acts as the separator, and a value
				// without one is joined with a backslash and normalized.
				if (CUtil.normalizePath(baseDir).endsWith("/"))
				{
					if (CUtil.normalizePath(value).startsWith("/"))
						filePath = baseDir + CUtil.mid(value, 1);
					else
						filePath = baseDir + value;
				}
				else
					if (CUtil.normalizePath(value).startsWith("/"))
						filePath = baseDir + value;
					else
						filePath = CUtil.normalizePath(baseDir + "\\" + value);
			}
		}
		// The redraw is posted to the UI thread only when the views exist; before attachment only
		// the path is stored, and attachTo draws it.
		if (container2 != null)
			CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
				@Override
				public void run() {
					refreshImage();
				}});
	}

	/**
	 * Same steps as setHeight, without updateTextLines, since the line count depends only on the
	 * height.
	 */
	@Override
	public void setWidth(int rotation)
	{
		if ((owner.layoutIndex == 1) && (CDadosCarregados.layoutMode == 2))
			rotation = owner.scaleWidthValue(rotation);
		rects[owner.layoutIndex].setWidth(rotation);
		if (container2 != null)
		{
            android.widget.AbsoluteLayout.LayoutParams lp = (android.widget.AbsoluteLayout.LayoutParams) container2.getLayoutParams();
			lp.width = owner.convertCoordinates(rotation, 1);
            container2.setLayoutParams(lp);
		}
		widths[owner.layoutIndex] = rotation;
		textWidths[owner.layoutIndex] = rotation;
		setBorderStyle(this.borderStyle);
		refreshImage();
	}

	/**
	 * Moves only the container; the image and text offsets are relative to the container, so they
	 * need no update.
	 */
	@Override
	public void setX(int lineWidth)
	{
		if ((owner.layoutIndex == 1) && (CDadosCarregados.layoutMode == 2))
			lineWidth = owner.scaleWidthValue(lineWidth);
		rects[owner.layoutIndex].setX(lineWidth);
		if (container2 != null)
		{
            android.widget.AbsoluteLayout.LayoutParams lp = (android.widget.AbsoluteLayout.LayoutParams) container2.getLayoutParams();
			lp.x = owner.convertCoordinates(lineWidth, 1);
            container2.setLayoutParams(lp);
		}
	}

	/**
	 * Vertical counterpart of setX, using scaleHeightValue and axis 2.
	 */
	@Override
	public void setY(int group)
	{
		if ((owner.layoutIndex == 1) && (CDadosCarregados.layoutMode == 2))
			group = owner.scaleHeightValue(group);
		rects[owner.layoutIndex].setY(group);
		if (container2 != null)
		{
            android.widget.AbsoluteLayout.LayoutParams lp = (android.widget.AbsoluteLayout.LayoutParams) container2.getLayoutParams();
			lp.y = owner.convertCoordinates(group, 2);
            container2.setLayoutParams(lp);
		}
	}

	/**
	 * The font size comes from the current slot of fontSizes, and the line count is recomputed
	 * after it because it depends on the line height the font gives.
	 */
	@Override
	public void refresh()
	{
		if (textView != null)
		{
			CUtil.applyFont(owner, textView, fontName, fontSizes[owner.layoutIndex], fontStyle, owner.tablePrefix);
			updateTextLines();
		}
	}

	/**
	 * INVISIBLE rather than GONE, so the container keeps its place in the page layout.
	 */
	@Override
	public void setViewShown(boolean enabled)
	{
		if (container2 != null)
			container2.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Redraws from filePath (and pressedPath when mode2 is 3) on one of three paths: the zoom view
	 * for mode 5, a StateListDrawable background built from decoded bitmaps, or a Picasso load.
	 * Any Exception or OutOfMemoryError is swallowed at the end, so a missing or oversized file
	 * does not reach callers.
	 */
	void refreshImage()
	{
		if (container2 == null)
			return;
		// The path is resolved against owner.tablePrefix on every call; filePath keeps its stored
		// form unless a remote copy replaces it below.
		String sPath = PathUtil.resolve(filePath, owner.tablePrefix);
		try
		{
			// The zoom view gets a decoded bitmap only for photos rotated 90, 180 or 270 degrees
			// by EXIF; every other case, including a failure to read EXIF or to decode, falls back
			// to setImageURI.
			if (imageMode == 5) // Zoom Pan View
			{
				if ((sPath.indexOf("://") >= 0) && !CUtil.Left(sPath, 7).equalsIgnoreCase("file://"))
				{
					sPath = CUtil.getLocalCopy(sPath, true);
					filePath = sPath;
				}
				File imgFile = new File(sPath);
				ZoomImageView iv1 = (ZoomImageView)imageView;
				boolean converted = false;
				try
				{
					ExifInterface ei = new ExifInterface(sPath);
					int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
					Matrix matrix = null;
					switch (orientation)
					{
					case ExifInterface.ORIENTATION_ROTATE_90:
						matrix = new Matrix();
						matrix.postRotate(90);
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						matrix = new Matrix();
						matrix.postRotate(180);
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						matrix = new Matrix();
						matrix.postRotate(270);
						break;
					}
					// The matrix only marks that a rotation is needed; the rotation itself is done
					// by CUtil.applyExifOrientation.
					if (matrix != null)
					{
						Bitmap bitmap = BitmapFactory.decodeFile(sPath);
						bitmap = CUtil.applyExifOrientation(bitmap, sPath);
						iv1.setImageBitmap(bitmap);
						converted = true;
					}
				}
				catch (Exception imex2) {}
                catch (OutOfMemoryError imex2) {}
				if (!converted)
					iv1.setImageURI(Uri.fromFile(imgFile));
				iv1.resetZoom();
				iv1.setZoom(iv1.getCurrentZoom());
			}
			else if ((mode2 == 3) || ((imageMode != 2) && (imageMode != 3) && (imageMode != 4)) || (container.parentItem == null))
			{
				if ((sPath.indexOf("://") >= 0) && !CUtil.Left(sPath, 7).equalsIgnoreCase("file://"))
				{
					sPath = CUtil.getLocalCopy(sPath, true);
					filePath = sPath;
				}
				ImageView iv1 = (ImageView)imageView;
				String s2 = pressedPath;
				if (!s2.equals("") && (mode2 == 3) && (imageMode != 5))
					s2 = PathUtil.resolve(pressedPath, owner.tablePrefix);
				// Each mode adds the pressed state before the WILD_CARD state, because
				// StateListDrawable uses the first state that matches and WILD_CARD matches every
				// state.
				StateListDrawable s = new StateListDrawable();
				Bitmap bitmap, bitmap2, finalBitmap;
				// Fill decodes with atLeastOneDimension true, so the subsampling stops before
				// either decoded side would drop well below the control size; the background
				// drawable then stretches the bitmap over the whole view.
				if (imageMode == 2) // fill
				{
					float controlWidth = owner.convertCoordinates(widths[owner.layoutIndex], 1);
					float controlHeight = owner.convertCoordinates(heights[owner.layoutIndex], 2);
					int intControlWidth = (int)controlWidth;
					int intControlHeight = (int)controlHeight;
					bitmap = null;
					try
					{
						bitmap = decodeSampledBitmap(sPath, intControlWidth, intControlHeight, true);
						bitmap = CUtil.applyExifOrientation(bitmap, sPath);
					}
					catch (Exception ebuffer6) {bitmap = null;}
                    catch (OutOfMemoryError ebuffer6) {bitmap = null;}
					// The pressed image is decoded outside the inner try, so if it fails, the
					// outer catch skips setBackgroundDrawable on this call.
					if (!pressedPath.equals("") && (mode2 == 3) && (imageMode != 5))
					{
						bitmap2 = decodeSampledBitmap(s2, intControlWidth, intControlHeight, true);
						bitmap2 = CUtil.applyExifOrientation(bitmap2, s2);
						s.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(bitmap2));
					}
					if (bitmap != null)
						s.addState(StateSet.WILD_CARD, new BitmapDrawable(bitmap));
					imageView.setBackgroundDrawable(s);
				}
				else if (imageMode == 3) // fit
				{
					float controlWidth = owner.convertCoordinates(widths[owner.layoutIndex], 1);
					float controlHeight = owner.convertCoordinates(heights[owner.layoutIndex], 2);
					int intControlWidth = (int)controlWidth;
					int intControlHeight = (int)controlHeight;
					finalBitmap = null;
					try
					{
						// Either-side subsampling keeps the decode small before the letterbox
						// scaling below. Example: a 4000x3000 file in a 1000x500 px control
						// decodes at factor 4 to 1000x750; the ratio min(1.0, 0.667) gives
						// 667x500, drawn at left 166.7 and top 0.
						bitmap = decodeSampledBitmap(sPath, intControlWidth, intControlHeight, false);
						bitmap = CUtil.applyExifOrientation(bitmap, sPath);
					}
					catch (Exception ebuffer5) {bitmap = null;}
                    catch (OutOfMemoryError ebuffer6) {bitmap = null;}
					if (bitmap != null)
					{
						// Fit keeps the aspect ratio by letterboxing. Example, a 200x100 control
						// with a 400x100 bitmap: ratio = min(0.5, 1) = 0.5, drawn at 200x50 with
						// left 0 and top 25, and the rest filled with backColor.
						float newWidth, newHeight;
						float ratio = Math.min(
							controlWidth / bitmap.getWidth(),
							controlHeight / bitmap.getHeight());
						newWidth = ratio * bitmap.getWidth(); newHeight = ratio * bitmap.getHeight();
						float left = (owner.convertCoordinates(widths[owner.layoutIndex], 1) - newWidth) / 2,
								top = (owner.convertCoordinates(heights[owner.layoutIndex], 2) - newHeight) / 2;
						// The final bitmap is exactly the control size in pixels; a zero width or
						// height makes createBitmap throw, and the outer catch absorbs it.
						finalBitmap = Bitmap.createBitmap(owner.convertCoordinates(widths[owner.layoutIndex], 1),
							owner.convertCoordinates(heights[owner.layoutIndex], 2), Bitmap.Config.ARGB_8888);
						finalBitmap.eraseColor(CUtil.parseColor(backColor, owner.tablePrefix));
						Canvas canvas = new Canvas(finalBitmap);
						canvas.drawBitmap(bitmap, null, new RectF(left, top, left + newWidth, top + newHeight), CDadosCarregados.bitmapPaint);
						bitmap = null;
					}
					if (!pressedPath.equals("") && (mode2 == 3) && (imageMode != 5))
					{
						bitmap2 = decodeSampledBitmap(s2, intControlWidth, intControlHeight, false);
						bitmap2 = CUtil.applyExifOrientation(bitmap2, s2);
						if (bitmap2 != null)
						{
							float newWidth, newHeight;
							float ratio = Math.min(
								controlWidth / bitmap2.getWidth(),
								controlHeight / bitmap2.getHeight());
							newWidth = ratio * bitmap2.getWidth(); newHeight = ratio * bitmap2.getHeight();
							float left = (owner.convertCoordinates(widths[owner.layoutIndex], 1) - newWidth) / 2,
									top = (owner.convertCoordinates(heights[owner.layoutIndex], 2) - newHeight) / 2;
							Bitmap finalBitmap2 = Bitmap.createBitmap(owner.convertCoordinates(widths[owner.layoutIndex], 1),
								owner.convertCoordinates(heights[owner.layoutIndex], 2), Bitmap.Config.ARGB_8888);
							finalBitmap2.eraseColor(CUtil.parseColor(backColor, owner.tablePrefix));
							Canvas canvas = new Canvas(finalBitmap2);
							canvas.drawBitmap(bitmap2, null, new RectF(left, top, left + newWidth, top + newHeight), CDadosCarregados.bitmapPaint);
							s.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(finalBitmap2));
						}
					}
					if (finalBitmap != null)
						s.addState(StateSet.WILD_CARD, new BitmapDrawable(finalBitmap));
					imageView.setBackgroundDrawable(s);
				}
				else if (imageMode == 4) // center
				{
					bitmap = null;
					try
					{
						bitmap = BitmapFactory.decodeFile(sPath);
						bitmap = CUtil.applyExifOrientation(bitmap, sPath);
					}
					catch (Exception ebuffer6) {bitmap = null;}
                    catch (OutOfMemoryError ebuffer6) {bitmap = null;}
					if (bitmap != null)
					{
						// Center draws the bitmap at full resolution; one larger than the control
						// gets negative offsets and is cropped evenly. Example: a 300 px wide
						// bitmap in a 200 px wide control gets left -50.
						float left = (owner.convertCoordinates(widths[owner.layoutIndex], 1) - bitmap.getWidth()) / 2,
								top = (owner.convertCoordinates(heights[owner.layoutIndex], 2) - bitmap.getHeight()) / 2;
						finalBitmap = Bitmap.createBitmap(owner.convertCoordinates(widths[owner.layoutIndex], 1), owner.convertCoordinates(heights[owner.layoutIndex], 2), Bitmap.Config.ARGB_8888);
						finalBitmap.eraseColor(CUtil.parseColor(backColor, owner.tablePrefix));
						Canvas canvas = new Canvas(finalBitmap);
						canvas.drawBitmap(bitmap, left, top, CDadosCarregados.bitmapPaint);
						bitmap = finalBitmap;
					}
					if (!pressedPath.equals("") && (mode2 == 3) && (imageMode != 5))
					{
						bitmap2 = BitmapFactory.decodeFile(s2);
						bitmap2 = CUtil.applyExifOrientation(bitmap2, s2);
						if (bitmap2 != null)
						{
							Bitmap finalBitmap2 = Bitmap.createBitmap(owner.convertCoordinates(widths[owner.layoutIndex], 1), owner.convertCoordinates(heights[owner.layoutIndex], 2), Bitmap.Config.ARGB_8888);
							finalBitmap2.eraseColor(CUtil.parseColor(backColor, owner.tablePrefix));
							float left = (owner.convertCoordinates(widths[owner.layoutIndex], 1) - bitmap2.getWidth()) / 2,
									top = (owner.convertCoordinates(heights[owner.layoutIndex], 2) - bitmap2.getHeight()) / 2;
							Canvas canvas = new Canvas(finalBitmap2);
							canvas.drawBitmap(bitmap2, left, top, CDadosCarregados.bitmapPaint);
							s.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(finalBitmap2));
						}
					}
					if (bitmap != null)
						s.addState(StateSet.WILD_CARD, new BitmapDrawable(bitmap));
					imageView.setBackgroundDrawable(s);
				}
				else
				{
					bitmap = null;
					try
					{
						bitmap = BitmapFactory.decodeFile(sPath);
						bitmap = CUtil.applyExifOrientation(bitmap, sPath);
					}
					catch (Exception ebuffer6) {bitmap = null;}
                    catch (OutOfMemoryError ebuffer6) {bitmap = null;}
					if (bitmap != null)
					{
						finalBitmap = Bitmap.createBitmap(owner.convertCoordinates(widths[owner.layoutIndex], 1), owner.convertCoordinates(heights[owner.layoutIndex], 2), Bitmap.Config.ARGB_8888);
						finalBitmap.eraseColor(CUtil.parseColor(backColor, owner.tablePrefix));
						Canvas canvas = new Canvas(finalBitmap);
						// The default mode draws at the top-left corner without scaling; whatever
						// exceeds the control size is cut off at the right and bottom, and the
						// uncovered area keeps backColor.
						canvas.drawBitmap(bitmap, 0, 0, CDadosCarregados.bitmapPaint);
						bitmap = finalBitmap;
					}
					if (!pressedPath.equals("") && (mode2 == 3) && (imageMode != 5))
					{
						bitmap2 = BitmapFactory.decodeFile(s2);
						bitmap2 = CUtil.applyExifOrientation(bitmap2, s2);
						if (bitmap2 != null)
						{
							Bitmap finalBitmap2 = Bitmap.createBitmap(owner.convertCoordinates(widths[owner.layoutIndex], 1), owner.convertCoordinates(heights[owner.layoutIndex], 2), Bitmap.Config.ARGB_8888);
							finalBitmap2.eraseColor(CUtil.parseColor(backColor, owner.tablePrefix));
							Canvas canvas = new Canvas(finalBitmap2);
							canvas.drawBitmap(bitmap2, 0, 0, CDadosCarregados.bitmapPaint);
							s.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(finalBitmap2));
						}
					}
					if (bitmap != null)
						s.addState(StateSet.WILD_CARD, new BitmapDrawable(bitmap));
					imageView.setBackgroundDrawable(s);
				}
			}
			else // specific implementation using picasso
			{
				ImageView iv1 = (ImageView)imageView;
				if ((this.imageMode == 2) || (this.imageMode == 3) || (this.imageMode == 4))
				{
					if (this.imageMode == 2)
						iv1.setScaleType(ImageView.ScaleType.FIT_XY);
					else if (this.imageMode == 3)
						iv1.setScaleType(ImageView.ScaleType.FIT_CENTER);
					else if (this.imageMode == 4)
						iv1.setScaleType(ImageView.ScaleType.CENTER);
					String uri = (sPath.indexOf("://") < 0) ? ("file://" + sPath) : sPath;
					if (this.imageMode == 2)
					{
						// Paths containing ".KUR/" and http or https URLs use Picasso's default
						// caching; any other file is loaded with the memory and network caches
						// bypassed on every load. fit() is applied only in fill mode, where the
						// image is resized to the view bounds.
						if (filePath.contains(".KUR/") || filePath.startsWith("https://") || filePath.startsWith("http://"))
						{
							com.squareup.picasso.RequestCreator request = PicassoFactory.getPicasso(owner).load(uri);
							request.fit();
							request.noFade();
							request.into(iv1);
						}
						else
						{
							com.squareup.picasso.RequestCreator request = PicassoFactory.getPicasso(owner).load(uri);
							request.fit();
							request.memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE, com.squareup.picasso.MemoryPolicy.NO_STORE);
							request.networkPolicy(com.squareup.picasso.NetworkPolicy.NO_CACHE, com.squareup.picasso.NetworkPolicy.NO_STORE);
							request.noFade();
							request.into(iv1);
						}
					}
					else
					{
						if (filePath.contains(".KUR/") || filePath.startsWith("https://") || filePath.startsWith("http://"))
						{
							com.squareup.picasso.RequestCreator request = PicassoFactory.getPicasso(owner).load(uri);
							request.noFade();
							request.into(iv1);
						}
						else
						{
							com.squareup.picasso.RequestCreator request = PicassoFactory.getPicasso(owner).load(uri);
							request.memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE, com.squareup.picasso.MemoryPolicy.NO_STORE);
							request.networkPolicy(com.squareup.picasso.NetworkPolicy.NO_CACHE, com.squareup.picasso.NetworkPolicy.NO_STORE);
							request.noFade();
							request.into(iv1);
						}
					}
				}
			}
		}
		catch (Exception ebuffer2) {}
        catch (OutOfMemoryError pdfex4) {}
	}

	/**
	 * Creates the container only when it is missing, and then always creates new image and text
	 * views from the current slot's inner rects.
	 */
	void createViews()
	{
		if (container2 == null)
			container2 = new FormLayout(owner, owner.controls, owner);
		// The zoom view is created with a 0.1 to 100 zoom range; refreshImage casts the view back
		// to ZoomImageView whenever imageMode is 5.
		if (imageMode == 5)
		{
			imageView = new ZoomImageView(owner);
			((ZoomImageView)imageView).setMinZoom(0.1f);
			((ZoomImageView)imageView).setMaxZoom(100f);
		}
		else
			imageView = new ImageView(owner);
		textView = new TextView(owner);
		textView.setBackgroundColor(Color.TRANSPARENT);
		textView.setIncludeFontPadding(false);
		imageView.setBackgroundColor(Color.TRANSPARENT);
		// The image is added before the text, so the text draws above it and the children sit at
		// indices 0 and 1.
		container2.addView(imageView, new android.widget.AbsoluteLayout.LayoutParams(owner.convertCoordinates(widths[owner.layoutIndex], 1),
				owner.convertCoordinates(heights[owner.layoutIndex], 2), owner.convertCoordinates(xPositions[owner.layoutIndex], 1),
				owner.convertCoordinates(yPositions[owner.layoutIndex], 2)));
		container2.addView(textView, new android.widget.AbsoluteLayout.LayoutParams(owner.convertCoordinates(textWidths[owner.layoutIndex], 1),
				owner.convertCoordinates(textHeights[owner.layoutIndex], 2), owner.convertCoordinates(textXPositions[owner.layoutIndex], 1),
				owner.convertCoordinates(textYPositions[owner.layoutIndex], 2)));
	}

	/**
	 * Slot 0 always takes the first set of rects, and layoutComputed decides whether
	 * setBorderStyle later keeps these values or recomputes them from insets. The method only
	 * stores values; the views pick them up in the next createViews or setBorderStyle.
	 */
	void setPositions(boolean layoutComputed, int imgLeft, int imgTop, int imgWidth, int imgHeight,
			int textLeft, int textTop, int textWidth, int textHeight,
			int imgLeft2, int imgTop2, int imgWidth2, int imgHeight2,
			int textLeft2, int textTop2, int textWidth2, int textHeight2)
	{
		this.layoutComputed = layoutComputed;
		xPositions[0] = imgLeft;
		yPositions[0] = imgTop;
		widths[0] = imgWidth;
		heights[0] = imgHeight;
		textXPositions[0] = textLeft;
		textYPositions[0] = textTop;
		textWidths[0] = textWidth;
		textHeights[0] = textHeight;
		// Slot 1 is scaled from the first set in layoutModes 1 and 2, taken from the second set in
		// mode 3, and copied unchanged from the first set in any other mode.
		if ((CDadosCarregados.layoutMode == 1) || (CDadosCarregados.layoutMode == 2))
		{
			xPositions[1] = owner.scaleWidthValue(imgLeft);
			yPositions[1] = owner.scaleHeightValue(imgTop);
			widths[1] = owner.scaleWidthValue(imgWidth);
			heights[1] = owner.scaleHeightValue(imgHeight);
			textXPositions[1] = owner.scaleWidthValue(textLeft);
			textYPositions[1] = owner.scaleHeightValue(textTop);
			textWidths[1] = owner.scaleWidthValue(textWidth);
			textHeights[1] = owner.scaleHeightValue(textHeight);
		}
		else if (CDadosCarregados.layoutMode == 3)
		{
			xPositions[1] = imgLeft2;
			yPositions[1] = imgTop2;
			widths[1] = imgWidth2;
			heights[1] = imgHeight2;
			textXPositions[1] = textLeft2;
			textYPositions[1] = textTop2;
			textWidths[1] = textWidth2;
			textHeights[1] = textHeight2;
		}
		else
		{
			xPositions[1] = imgLeft;
			yPositions[1] = imgTop;
			widths[1] = imgWidth;
			heights[1] = imgHeight;
			textXPositions[1] = textLeft;
			textYPositions[1] = textTop;
			textWidths[1] = textWidth;
			textHeights[1] = textHeight;
		}
	}

	void setPressedPath(String sImg)
	{
		this.rawPath = sImg;
		// Same resolution rules as setValue, but every path is normalized, including
		// URLs, and only "/" counts as a separator here. rawPath keeps the input so attachTo can
		// resolve it again.
		sImg = CUtil.normalizePath(sImg);
		if (sImg.equals(""))
			pressedPath = "";
		else
		{
			if (baseDir.equals(""))
			{
				if (sImg.indexOf('/') >= 0)
					pressedPath = sImg;
				else
					pressedPath = CUtil.normalizePath(CDadosCarregados.appDir + "\\" + sImg); // full dir path
			}
			else
			{
				if (CUtil.normalizePath(baseDir).endsWith("/"))
				{
					if (CUtil.normalizePath(sImg).startsWith("/"))
						pressedPath = baseDir + CUtil.mid(sImg, 1);
					else
						pressedPath = baseDir + sImg;
				}
				else
					if (CUtil.normalizePath(sImg).startsWith("/"))
						pressedPath = baseDir + sImg;
					else
						pressedPath = CUtil.normalizePath(baseDir + "\\" + sImg);
			}
		}
		if (container2 != null)
			CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
				@Override
				public void run() {
					refreshImage();
				}});
	}

	/**
	 * Only stores the mode; createViews picks the image view class from it, so switching between 5
	 * and any other value needs new views before refreshImage can draw.
	 */
	public void setImageType(int imageType)
	{
		imageMode = imageType;
	}

	/**
	 * Example: 3 sets both bits, giving wrapped text ended by an ellipsis; 0 gives one
	 * horizontally scrolling line with no ellipsis. The values are applied again by attachTo when
	 * views are created.
	 */
	public void setTextFlags(int tf)
	{
		textFlags = tf;
		if (textView != null)
		{
			if ((textFlags & 1) == 1)
				textView.setHorizontallyScrolling(false);
			else
				textView.setHorizontallyScrolling(true);
			if ((textFlags & 2) == 2)
				textView.setEllipsize(TextUtils.TruncateAt.END);
			else
				textView.setEllipsize(null);
			updateTextLines();
		}
	}

	/**
	 * Only in multi-line mode: the line count is the control height in pixels divided by the line
	 * height, at least 1. Example: 100 px with 24 px lines gives 4 lines; single-line mode leaves
	 * the count alone.
	 */
	void updateTextLines()
	{
		if ((textView != null) && ((textFlags & 1) == 1)) // multi line
		{
			int graphicHeight = textView.getLineHeight();
			// A zero line height is replaced by 1 so that the division below cannot fail.
			if (graphicHeight == 0)
				graphicHeight = 1;
			int maxLines = owner.convertCoordinates(getHeight(), 2) / graphicHeight;
			if (maxLines > 0)
				textView.setLines(maxLines);
			else
				textView.setLines(1);
		}
	}

	/**
	 * container2 is dereferenced without a check, so this must be called after attachTo has set up
	 * the views.
	 */
	public void setId(int id)
	{
		this.viewId = id;
		container2.setId(id);
	}

	/**
	 * Both flags are cleared first, so an empty hint leaves the item unclickable. Tokens split by
	 * CDadosCarregados.tokenSeparator are matched without regard to case: "X1" enables click,
	 * "X18" enables long click, and any other token is ignored. Call this before attachTo, which
	 * reads the flags.
	 */
	@Override
	public void setEventFlags(String hint)
	{
		clickable = false; longClickable = false;
		if (hint.equals(""))
			return;
		// <flags>
		CMyToken mt = new CMyToken(hint, CDadosCarregados.tokenSeparator);
		String token;
		while (mt.HasTokens())
		{
			token = mt.GetNextToken();
			if (token.equalsIgnoreCase("X1"))
				clickable = true;
			else if (token.equalsIgnoreCase("X18"))
				longClickable = true;
		}
	}

	/**
	 * With v null, new views are built and added to pageLayout at index zOrder; otherwise the
	 * given container and its two children are adopted and only repositioned. Returns true on both
	 * paths.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean attachTo(android.widget.AbsoluteLayout pageLayout, int zOrder, Context context, View v)
	{
		// Detaching first removes the listeners from any previous container before the references
		// are replaced.
		if (container2 != null)
			detach();
		if (v == null)
		{
			container2 = new FormLayout(owner, owner.controls, (Context)context);
			createViews();
		}
		else
		{
			// The children are read by position, so v must have been built by createViews or
			// follow the same order.
			container2 = (FormLayout)v;
			if (imageMode == 5)
				imageView = (ZoomImageView)container2.getChildAt(0);
			else
				imageView = (ImageView)container2.getChildAt(0);
			textView = (TextView)container2.getChildAt(1);
		}
		container2.setFocusable(true);
		this.setVisible(visible);
		this.setAlignment(anchorPosition);
		this.setTextFlags(textFlags);
		this.setEditable(enabled);
		this.setForeColor(foreColor);
		this.refresh();
		// container2 is nulled so setValue only resolves the path without posting a
		// refresh; setPressedPath runs with it restored and posts the single refresh for both
		// images.
		FormLayout formLayout = container2;
		container2 = null;
		this.setValue(tag);
		container2 = formLayout;
		this.setPressedPath(rawPath);
		this.setText(shownText);
		this.setBorderStyle(borderStyle);
		this.setBackColor(backColor);
		this.setOpacity(opacity);
		// Only a new container gets the id zOrder and is added to the page; an adopted one keeps
		// its parent and has its layout params refreshed from the current rect.
		if (v == null)
		{
			this.setId(zOrder);
			pageLayout.addView(getView(), zOrder, new android.widget.AbsoluteLayout.LayoutParams(owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1),
					owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2), owner.convertCoordinates(rects[owner.layoutIndex].getX(), 1),
					owner.convertCoordinates(rects[owner.layoutIndex].getY(), 2)));
		}
		else
		{
			android.widget.AbsoluteLayout.LayoutParams lp = (android.widget.AbsoluteLayout.LayoutParams) container2.getLayoutParams();
			lp.x = owner.convertCoordinates(rects[owner.layoutIndex].getX(), 1);
			lp.y = owner.convertCoordinates(rects[owner.layoutIndex].getY(), 2);
			lp.width = owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1);
			lp.height = owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2);
			container2.setLayoutParams(lp);
		}
		// Only a grid item that takes neither kind of click turns clickability off on all three
		// views; a standalone item keeps the defaults.
		if (!clickable && !longClickable && (container.parentItem != null))
		{
			container2.setClickable(false);
			imageView.setClickable(false);
			textView.setClickable(false);
		}
		// The same handler is set on the container and on the image view, because the clickable
		// image view takes taps that land on it. enabled and stopRequested are checked at tap
		// time, so a later setEditable still takes effect.
		if (clickable)
		{
			container2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (enabled && !owner.stopRequested)
					{
						ActionDialog actionDialog = new ActionDialog(new android.os.Handler(), owner);
						actionDialog.runEvent(owner.formId, ordinal, "X1");
					}
				}
			});
			imageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (enabled && !owner.stopRequested)
					{
						ActionDialog actionDialog = new ActionDialog(new android.os.Handler(), owner);
						actionDialog.runEvent(owner.formId, ordinal, "X1");
					}
				}
			});
		}
		// Long press selects this row in the parent grid even when the item is disabled, and runs
		// the "X18" event only when it is enabled.
		if (longClickable)
		{
			container2.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View view)
				{
					if (!owner.stopRequested)
					{
						RecordGridControl recordGridControl = container.parentItem;
						if (recordGridControl != null)
							recordGridControl.selectRecordOf(container, false);
						if (enabled)
						{
							ActionDialog actionDialog = new ActionDialog(new android.os.Handler(), owner);
							actionDialog.runEvent(owner.formId, ordinal, "X18");
						}
					}
					// Returning true consumes the long press, so no click follows it.
					return true;
				}
			});
			imageView.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View view)
				{
					if (!owner.stopRequested)
					{
						RecordGridControl recordGridControl = container.parentItem;
						if (recordGridControl != null)
							recordGridControl.selectRecordOf(container, false);
						if (enabled)
						{
							ActionDialog actionDialog = new ActionDialog(new android.os.Handler(), owner);
							actionDialog.runEvent(owner.formId, ordinal, "X18");
						}
					}
					return true;
				}
			});
		}
		// Touch listeners only change opacity: 0.8 on ACTION_DOWN, then back to 1 on UP, CANCEL or
		// a move outside the bounds; the custom style's view, when present, follows the container.
		if (mode2 == 2)
		{
			container2.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent event)
				{
					if (enabled)
					{
						if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
						{
							touchWidth = owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1);
							touchHeight = owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2);
							touching = true;
							container2.setAlpha(0.8f);
							ItemStyle itemStyle = customStyle;
							View view2 = (itemStyle != null) ? itemStyle.getView() : null;
							if (view2 != null)
								view2.setAlpha(0.8f);
						}
						else if (touching)
						{
							if (event.getActionMasked() == MotionEvent.ACTION_UP)
							{
								touching = false;
								container2.setAlpha(1f);
								ItemStyle itemStyle = customStyle;
								View view2 = (itemStyle != null) ? itemStyle.getView() : null;
								if (view2 != null)
									view2.setAlpha(1f);
							}
							else if (event.getActionMasked() == MotionEvent.ACTION_MOVE)
							{
								// Container coordinates run from 0 to the size captured on
								// ACTION_DOWN; any point beyond that range ends the pressed look.
								boolean movedOutside = (event.getX() < 0) || (event.getY() < 0);
								if (!movedOutside)
									movedOutside = event.getX() > touchWidth;
								if (!movedOutside)
									movedOutside = (event.getY() > touchHeight);
								if (movedOutside)
								{
									touching = false;
									container2.setAlpha(1f);
									ItemStyle itemStyle = customStyle;
									View view2 = (itemStyle != null) ? itemStyle.getView() : null;
									if (view2 != null)
										view2.setAlpha(1f);
								}
							}
							else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL)
							{
								touching = false;
								container2.setAlpha(1f);
								ItemStyle itemStyle = customStyle;
								View view2 = (itemStyle != null) ? itemStyle.getView() : null;
								if (view2 != null)
									view2.setAlpha(1f);
							}
						}
					}
					// Returning false lets the event continue to the click and long-click
					// handlers.
					return false;
				}
			});
			imageView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent event)
				{
					if (enabled)
					{
						if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
						{
							touchWidth = owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1);
							touchHeight = owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2);
							touching = true;
							if (container2 != null)
								container2.setAlpha(0.8f);
							ItemStyle itemStyle = customStyle;
							View view2 = (itemStyle != null) ? itemStyle.getView() : null;
							if (view2 != null)
								view2.setAlpha(0.8f);
						}
						else if (touching)
						{
							if (event.getActionMasked() == MotionEvent.ACTION_UP)
							{
								touching = false;
								if (container2 != null)
									container2.setAlpha(1f);
								ItemStyle itemStyle = customStyle;
								View view2 = (itemStyle != null) ? itemStyle.getView() : null;
								if (view2 != null)
									view2.setAlpha(1f);
							}
							else if (event.getActionMasked() == MotionEvent.ACTION_MOVE)
							{
								// coordinates are relative to the image, which is offset inside the container
								boolean movedOutside = (event.getX() < -owner.convertCoordinates(xPositions[owner.layoutIndex], 1));
								if (!movedOutside)
									movedOutside = (event.getY() < -owner.convertCoordinates(yPositions[owner.layoutIndex], 2));
								// Example: with the image 10 px inside a 200 px wide container,
								// image x below -10 or above 190 counts as outside.
								if (!movedOutside)
									movedOutside = (event.getX() > (touchWidth - owner.convertCoordinates(xPositions[owner.layoutIndex], 1)));
								if (!movedOutside)
									movedOutside = (event.getY() > (touchHeight - owner.convertCoordinates(yPositions[owner.layoutIndex], 2)));
								if (movedOutside)
								{
									touching = false;
									if (container2 != null)
										container2.setAlpha(1f);
									ItemStyle itemStyle = customStyle;
									View view2 = (itemStyle != null) ? itemStyle.getView() : null;
									if (view2 != null)
										view2.setAlpha(1f);
								}
							}
							else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL)
							{
								touching = false;
								if (container2 != null)
									container2.setAlpha(1f);
								ItemStyle itemStyle = customStyle;
								View view2 = (itemStyle != null) ? itemStyle.getView() : null;
								if (view2 != null)
									view2.setAlpha(1f);
							}
						}
					}
					return false;
				}
			});
		}
		return true;
	}

	/**
	 * Listeners are removed under the same clickable, longClickable and mode2 tests attachTo used
	 * to install them. The views are not removed from their parent here; only this item's
	 * references to them are dropped.
	 */
	@Override
	public boolean detach()
	{
		if (container2 != null)
		{
			if (clickable)
				container2.setOnClickListener(null);
			if (longClickable)
				container2.setOnLongClickListener(null);
			if (mode2 == 2)
				container2.setOnTouchListener(null);
		}
		if (imageView != null)
		{
			// Any pending Picasso load into the image view is cancelled before the reference is
			// cleared.
			PicassoFactory.getPicasso(owner).cancelRequest((ImageView)imageView);
			if (clickable)
				imageView.setOnClickListener(null);
			if (longClickable)
				imageView.setOnLongClickListener(null);
			if (mode2 == 2)
				imageView.setOnTouchListener(null);
		}
		container2 = null;
		imageView = null;
		textView = null;
		return true;
	}

	@Override
	public String getShownText()
	{
		final StringHolder holder = new StringHolder("");
		// The text is read on the UI thread; before views exist it comes from shownText, where
		// setText keeps it.
		if (textView != null)
			CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
				@Override
				public void run() {
					holder.value = textView.getText().toString();
				}});
		else
			holder.value = shownText;
		return holder.value;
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

	/**
	 * Null while detached.
	 */
	@Override
	public View getView()
	{
		return container2;
	}

	/**
	 * Returns the resolved path, not the raw value kept in tag; after a remote image has been
	 * fetched, it is the local copy's path.
	 */
	@Override
	public String getValue()
	{
		return filePath;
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
	public void requestFocus()
	{
	}

	/**
	 * Applies the current slot again in this order: font and lines, container position and size,
	 * inner layout through setBorderStyle, and then the bitmap, which uses the sizes that
	 * setBorderStyle leaves.
	 */
	@Override
	public void reset()
	{
		if (container2 != null)
		{
			refresh();
			int n = owner.layoutIndex;
			// The container is rebuilt from the current rect, as in attachTo.
			container2.setLayoutParams(new android.widget.AbsoluteLayout.LayoutParams(owner.convertCoordinates(rects[n].getWidth(), 1),
							owner.convertCoordinates(rects[n].getHeight(), 2), owner.convertCoordinates(rects[n].getX(), 1),
							owner.convertCoordinates(rects[n].getY(), 2)));
		}
		this.setBorderStyle(this.borderStyle);
		refreshImage();
	}

	@Override
	public void setBackColor(String text)
	{
		// backColor is the container background and also fills the empty area of fit, center and
		// default bitmaps, so the image is redrawn.
		backColor = text;
		if (container2 != null)
			container2.setBackgroundColor(CUtil.parseColor(text, owner.tablePrefix));
		refreshImage();
	}

	/**
	 * Toggles the container's border and lays out the image and text views inside the container;
	 * when layoutComputed is false, it first recomputes both inner rects from the custom insets.
	 */
	@Override
	public void setBorderStyle(BorderStyle borderStyle)
	{
		this.borderStyle = borderStyle;
		if (container2 != null)
			container2.drawBorder = (this.borderStyle == BorderStyle.STANDARD);
		if (!layoutComputed)
		{
			IntHolder intHolder = new IntHolder(0), intHolder2 = new IntHolder(0),
					intHolder3 = new IntHolder(0), intHolder4 = new IntHolder(0);
			// The four holders receive the left, top, right and bottom insets, as the uses below
			// show.
			layoutCustom(intHolder, intHolder2, intHolder3, intHolder4);
			// Positive insets get padding before resolution: 2 on the left and 1 on each other
			// side, so a left inset of 4 becomes 6, while zero stays zero.
			if (intHolder.value > 0)
				intHolder.value += 2;
			if (intHolder2.value > 0)
				intHolder2.value += 1;
			if (intHolder3.value > 0)
				intHolder3.value += 1;
			if (intHolder4.value > 0)
				intHolder4.value += 1;
			textXPositions[owner.layoutIndex] = xPositions[owner.layoutIndex] = owner.resolveWithDefault(intHolder.value, 1);
			textYPositions[owner.layoutIndex] = yPositions[owner.layoutIndex] = owner.resolveWithDefault(intHolder2.value, 2);
			// The width is what remains after the left offset and the right inset, with 0 as the
			// floor; the text rect is set equal to the image rect.
			widths[owner.layoutIndex] = textWidths[owner.layoutIndex] = Math.max(0,
					rects[owner.layoutIndex].getWidth() - xPositions[owner.layoutIndex] - owner.resolveWithDefault(intHolder3.value, 1));
			heights[owner.layoutIndex] = textHeights[owner.layoutIndex] = Math.max(0,
					rects[owner.layoutIndex].getHeight() - yPositions[owner.layoutIndex] - owner.resolveWithDefault(intHolder4.value, 2));
		}
		if (imageView != null)
		{
			android.widget.AbsoluteLayout.LayoutParams lp = (android.widget.AbsoluteLayout.LayoutParams) imageView.getLayoutParams();
			lp.x = owner.convertCoordinates(xPositions[owner.layoutIndex], 1);
			lp.y = owner.convertCoordinates(yPositions[owner.layoutIndex], 2);
			lp.width = owner.convertCoordinates(widths[owner.layoutIndex], 1);
			lp.height = owner.convertCoordinates(heights[owner.layoutIndex], 2);
			// With a standard border, the pixel rect is moved off 0 and clipped 1 px inside the
			// container's far edges. Example: a 200 px container with the image at x 0 and width
			// 200 gives x 1 and width 198.
			if (this.borderStyle == BorderStyle.STANDARD)
			{
				if (lp.x == 0)
					lp.x = 1;
				if (lp.y == 0)
					lp.y = 1;
				if ((lp.x + lp.width) >= owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1))
					lp.width = owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1) - lp.x - 1;
				if ((lp.y + lp.height) >= owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2))
					lp.height = owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2) - lp.y - 1;
			}
			imageView.setLayoutParams(lp);
		}
		if (textView != null)
		{
			android.widget.AbsoluteLayout.LayoutParams lp = (android.widget.AbsoluteLayout.LayoutParams) textView.getLayoutParams();
			lp.x = owner.convertCoordinates(textXPositions[owner.layoutIndex], 1);
			lp.y = owner.convertCoordinates(textYPositions[owner.layoutIndex], 2);
			lp.width = owner.convertCoordinates(textWidths[owner.layoutIndex], 1);
			lp.height = owner.convertCoordinates(textHeights[owner.layoutIndex], 2);
			if (this.borderStyle == BorderStyle.STANDARD)
			{
				if (lp.x == 0)
					lp.x = 1;
				if (lp.y == 0)
					lp.y = 1;
				if ((lp.x + lp.width) >= owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1))
					lp.width = owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1) - lp.x - 1;
				if ((lp.y + lp.height) >= owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2))
					lp.height = owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2) - lp.y - 1;
			}
			textView.setLayoutParams(lp);
		}
	}

	/**
	 * shownText is always stored, so getShownText and attachTo can use it before views exist; the
	 * update itself is posted to the UI thread.
	 */
	@Override
	public void setText(String linkedtext)
	{
		this.shownText = linkedtext;
		if (textView != null)
			CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
				@Override
				public void run() {
					CharSequence cs = textView.getText();
					if ((cs != null) && !linkedtext.equals(cs)) // prevent invalidation of our view when we set our text
						textView.setText(linkedtext);
				}});
	}

	/**
	 * Only stores the flag; the click, long-click and touch handlers read enabled when each event
	 * arrives.
	 */
	@Override
	public void setEditable(boolean editable)
	{
		this.enabled = editable;
	}
}
