package com.milerel.kclientlibv50;

/**
 * Default cell size of a looper grid for one layout, in design units: width is the column width
 * of a vertical grid, height the row height of a horizontal grid.
 */
class GridDimensions
{
	/**
	 * Both are 0 until assigned.
	 */
	int width;
	int height;
}
