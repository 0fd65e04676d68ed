package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.ImageView;

// This class is used to simulate a "signature pad" or a draw/paint control on the screen.
// Finished strokes are drawn into an internal bitmap, which is painted by the custom onDraw method
// together with the stroke currently in progress.

public class SignatureView extends ImageView {
  /**
   * Holds the stroke in progress; finished strokes are burned into bitmap and the path is reset.
   */
  private Path strokePath;
  private Paint bitmapPaint;
  private Paint savedPenPaint;
  Paint penPaint;
  Paint borderPaint = null;
  Canvas canvas;
  Bitmap bitmap;
  int bitmapWidth;
  int bitmapHeight;
  private float lastX;
  private float lastY;
  private LabelControl host;
  private int offsetX;
  private int offsetY;
  boolean pendingRedraw = false;

  public SignatureView(LabelControl host, Context context) {
    super(context);
    this.host = host;
    strokePath = new Path();
    bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Set properties on the pen to be used
    penPaint = new Paint();
    savedPenPaint = new Paint();
    penPaint.setAntiAlias(true);
    penPaint.setDither(true);
    penPaint.setColor(0xFF000000);
    penPaint.setStyle(Paint.Style.STROKE);
    penPaint.setStrokeJoin(Paint.Join.ROUND);
    penPaint.setStrokeCap(Paint.Cap.ROUND);
    borderPaint = new Paint();
    borderPaint.setStyle(Paint.Style.STROKE);
    bitmapHeight = 0;
    bitmapWidth = 0;
    offsetX = 0;
    offsetY = 0;
  }

  private void resetOffsets() {
    offsetX = 0;
    offsetY = 0;
  }

  private void extendStroke(float x, float y) {
    float dx = Math.abs(x - lastX);
    float dy = Math.abs(y - lastY);
    // Moves under 4 pixels on both axes are skipped, which reduces jitter; the curve ends at the
    // midpoint so the next segment joins smoothly.
    if (dx >= 4 || dy >= 4) {
      strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
      lastX = x;
      lastY = y;
    }
  }

  private void startStroke(float x, float y) {
    // Keeps parent views, such as scroll containers, from taking the gesture while drawing.
    getParent().requestDisallowInterceptTouchEvent(true);
    strokePath.reset();
    strokePath.moveTo(x, y);
    lastX = x;
    lastY = y;
  }

  private void endStroke() {
    // Closes the stroke at the last accepted point, which also turns a single tap into a dot.
    strokePath.lineTo(lastX, lastY);
    canvas.drawPath(strokePath, penPaint);
    // Kill this so we don't double draw
    strokePath.reset();
    getParent().requestDisallowInterceptTouchEvent(false);
  }

  /**
   * Does nothing once a bitmap exists, whatever size is requested.
   */
  void allocateBitmap(int width, int height) {
    if (bitmap != null) return; // already allocated
    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    canvas = new Canvas(bitmap);
    clearBitmap();

    bitmapWidth = width;
    bitmapHeight = height;
  }

  public void clearBitmap() {
    // The background is filled with the host's backColor after resolving it for the owner's color
    // mode.
    bitmap.eraseColor(CUtil.parseColor(host.backColor, host.owner.tablePrefix));
    invalidate();
    // A cleared area counts as neutral again until the next stroke ends.
    pendingRedraw = false;
  }

  void restorePenState() {
    penPaint.setColor(savedPenPaint.getColor());
    penPaint.setStrokeWidth(savedPenPaint.getStrokeWidth());
    penPaint.setStyle(savedPenPaint.getStyle());
    penPaint.setPathEffect(savedPenPaint.getPathEffect());
  }

  void savePenState() {
    savedPenPaint.setColor(penPaint.getColor());
    savedPenPaint.setStrokeWidth(penPaint.getStrokeWidth());
    savedPenPaint.setStyle(penPaint.getStyle());
    savedPenPaint.setPathEffect(penPaint.getPathEffect());
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // exception-proof this
    try {
      // The offsets apply to one draw only and are reset to zero afterwards.
      canvas.drawBitmap(bitmap, offsetX, offsetY, bitmapPaint);
      canvas.drawPath(strokePath, penPaint);
      if (host.borderStyle == FormControl2.BorderStyle.STANDARD) {
        canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, borderPaint);
      }
      resetOffsets();
      canvas.restore();
    } catch (Exception | Error ignored) {
      // nothing we can do
    }
  }

  // Called whenever the view changes size. If the size differs, we create a new bitmap
  // and scale the previous contents into it
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (bitmap != null) {
      // The bitmap is kept when the size is unchanged, so drawn content survives a relayout.
      if ((bitmap.getWidth() == w) && (bitmap.getHeight() == h)) {
        return;
      }
    }
    Bitmap prevBitmap = bitmap;
    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    canvas = new Canvas(bitmap);
    clearBitmap();

    bitmapWidth = w;
    bitmapHeight = h;
    if (prevBitmap != null) {
      // The old drawing is stretched to the new size, so strokes are scaled, not cropped.
      canvas.drawBitmap(prevBitmap, new Rect(0, 0, prevBitmap
              .getWidth(), prevBitmap.getHeight()), new Rect(0, 0, w, h), null);
    }
  }

  // Touch event handler
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int action = event.getAction();
    // Touch events are raised even when the control is not editable; a move is skipped while the
    // owner is busy (stopRequested).
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        if (host.raiseTouchDown) {
          ActionDialog dispatcher = new ActionDialog(new Handler(),
                  host.owner);
          dispatcher.runEvent(host.owner.formId, host.ordinal, "X10");
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (host.raiseTouchMove && !host.owner.stopRequested) {
          ActionDialog dispatcher = new ActionDialog(new Handler(),
                  host.owner);
          dispatcher.runEvent(host.owner.formId, host.ordinal, "X11");
        }
        break;
      case MotionEvent.ACTION_UP:
        if (host.raiseTouchUp) {
          ActionDialog dispatcher = new ActionDialog(new Handler(),
                  host.owner);
          dispatcher.runEvent(host.owner.formId, host.ordinal, "X12");
        }
        break;
    }
    // Returning true consumes the gesture so later MOVE and UP events keep arriving.
    if (!host.editable) return true;
    float x = event.getX();
    float y = event.getY();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        startStroke(x, y);
        invalidate();
        break;
      case MotionEvent.ACTION_MOVE:
        extendStroke(x, y);
        invalidate();
        break;
      case MotionEvent.ACTION_UP:
        endStroke();
        // as long as one point has been touched, the draw area is "non-neutral"
        pendingRedraw = true;
        invalidate();
        break;
      // A cancelled gesture is kept as a finished stroke, not thrown away.
      case MotionEvent.ACTION_CANCEL:
        endStroke();
        pendingRedraw = true;
        invalidate();
        break;
    }
    return true;
  }
}
