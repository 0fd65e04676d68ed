package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.view.MotionEvent;
import android.widget.Spinner;

/**
 * Spinner shown by a ComboFieldView. It keeps the layered picture background and the picture's
 * width/height ratio for the field, and ignores touches while the form is blocked.
 */
public class CustomSpinner extends Spinner
{
  CMyFormDlg owner;
  public LayerDrawable layers = null; // null until a background picture is set
  public double aspectRatio = 1.0;

  public CustomSpinner(CMyFormDlg owner, Context context)
  {
    super(context);
    this.owner = owner;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // While a stop is requested the touch is consumed, so the spinner neither opens nor passes the
    // event on.
    if (owner.stopRequested) return true;
    return super.onTouchEvent(event);
  }
}
