package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view with pinch zoom and panning. Zoom 1 fits the whole image in the view, centred;
 * the image is never panned away from the view's edges.
 */
class ZoomImageView extends ImageView
{
	private final Matrix imageMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float minZoom = 1f;
	private float maxZoom = 3f;
	/**
	 * Relative to the fit scale: 1 shows the whole image and 2 shows it twice as large.
	 */
	private float zoom = 1f;
	// Position of the image's top-left corner in the view, in pixels
	private float transX = 0, transY = 0;
	private float lastX, lastY;
	private int activePointer = -1;

	public ZoomImageView(Context context)
	{
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				zoomAround(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	public void setMinZoom(float min)
	{
		// The current zoom is not re-clamped here; the next zoom step applies the new limit.
		minZoom = min;
	}

	public void setMaxZoom(float max)
	{
		maxZoom = max;
	}

	public float getCurrentZoom()
	{
		return zoom;
	}

	/**
	 * Back to zoom 1: the whole image, centred.
	 */
	public void resetZoom()
	{
		zoom = 1f;
		// Before the first layout the view is 0 wide, so fitScale gives 1; onSizeChanged resets
		// again once the size is known.
		float scale = fitScale();
		Drawable d = getDrawable();
		if (d != null)
		{
			transX = (getWidth() - d.getIntrinsicWidth() * scale) / 2;
			transY = (getHeight() - d.getIntrinsicHeight() * scale) / 2;
		}
		applyMatrix();
	}

	/**
	 * Zooms around the centre of the view.
	 */
	public void setZoom(float newZoom)
	{
		zoomAround(newZoom, getWidth() / 2f, getHeight() / 2f);
	}

	private void zoomAround(float newZoom, float focusX, float focusY)
	{
		newZoom = Math.max(minZoom, Math.min(maxZoom, newZoom));
		float ratio = newZoom / zoom;
		// Keeps the image point under the focus fixed. Example: transX 0, focus 100, zoom 1 to 2
		// gives 100 - 100*2 = -100.
		transX = focusX - (focusX - transX) * ratio;
		transY = focusY - (focusY - transY) * ratio;
		zoom = newZoom;
		applyMatrix();
	}

	// Scale at which the whole image fits the view
	private float fitScale()
	{
		Drawable d = getDrawable();
		// Guards the divisions below against a missing drawable, an unsized image or an unsized
		// view.
		if ((d == null) || (d.getIntrinsicWidth() <= 0) || (d.getIntrinsicHeight() <= 0) || (getWidth() == 0) || (getHeight() == 0))
			return 1f;
		// Example: a 400x300 view and an 800x400 image give min(0.5, 0.75) = 0.5.
		return Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
	}

	// Keeps the image inside the view (centred on an axis where it is smaller) and shows it
	private void applyMatrix()
	{
		Drawable d = getDrawable();
		if (d == null)
			return;
		float scale = fitScale() * zoom;
		float imageWidth = d.getIntrinsicWidth() * scale;
		float imageHeight = d.getIntrinsicHeight() * scale;
		// Example: an 800-wide image in a 400-wide view keeps transX in [-400, 0]; a narrower
		// image is centred.
		if (imageWidth <= getWidth())
			transX = (getWidth() - imageWidth) / 2;
		else
			transX = Math.max(getWidth() - imageWidth, Math.min(0, transX));
		if (imageHeight <= getHeight())
			transY = (getHeight() - imageHeight) / 2;
		else
			transY = Math.max(getHeight() - imageHeight, Math.min(0, transY));
		imageMatrix.setScale(scale, scale);
		imageMatrix.postTranslate(transX, transY);
		setImageMatrix(imageMatrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Any size change drops the current zoom and pan.
		resetZoom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The detector sees every event first, so a pinch can start in any state.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				activePointer = event.getPointerId(0);
				lastX = event.getX();
				lastY = event.getY();
				// While zoomed in, a drag pans the image instead of scrolling the form
				if (zoom > 1f)
					getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				int ix = event.findPointerIndex(activePointer);
				// The pan pauses during a pinch, but the last position is still updated, so the
				// image does not jump when the pinch ends.
				if ((ix >= 0) && !scaleDetector.isInProgress())
				{
					transX += event.getX(ix) - lastX;
					transY += event.getY(ix) - lastY;
					applyMatrix();
				}
				if (ix >= 0)
				{
					lastX = event.getX(ix);
					lastY = event.getY(ix);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The pan goes on with another finger when the tracked one is lifted
				int up = event.getActionIndex();
				if (event.getPointerId(up) == activePointer)
				{
					// The tracking moves to pointer 0 or 1, whichever is not the one being lifted.
					int other = (up == 0) ? 1 : 0;
					activePointer = event.getPointerId(other);
					lastX = event.getX(other);
					lastY = event.getY(other);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				activePointer = -1;
				// Gives scrolling back to the parent for the next gesture.
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
		}
		// Clicks and long clicks still reach the listeners
		super.onTouchEvent(event);
		// Returns true even when super does not consume the event, so the view keeps receiving the
		// rest of the gesture.
		return true;
	}
}
