package com.milerel.kclientlibv50;

/**
 * One layout rectangle of a control in design units (rects[0] design layout, rects[1] the
 * current layout), plus the corner radius of custom shapes.
 */
public class BoxRect
{
	int x, y, width, height;
	/**
	 * set leaves the radius as it is.
	 */
	int radius;

	/** Sets the rectangle from its edges. */
	public void set(int left, int top, int right, int bottom)
	{
		x = left;
		y = top;
		// Width and height come out negative if right < left or bottom < top. For example, set(10,
		// 20, 50, 80) gives width 40 and height 60.
		width = right - left;
		height = bottom - top;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setX(int value)
	{
		x = value;
	}

	public void setY(int value)
	{
		y = value;
	}

	public void setWidth(int value)
	{
		width = value;
	}

	public void setHeight(int value)
	{
		height = value;
	}

	public void setRadius(int value)
	{
		radius = value;
	}
}
