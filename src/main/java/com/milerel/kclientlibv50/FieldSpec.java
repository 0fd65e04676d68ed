package com.milerel.kclientlibv50;

import com.androidplot.xy.XYSeries;

/**
 * Pairs a bar series with one colour per point, for RecordItem.
 */
class FieldSpec
{
	XYSeries series;
	int[] colors;

	/**
	 * Both references are kept as given, so later changes to colors show through.
	 */
	FieldSpec(XYSeries series, int[] colors)
	{
		this.series = series;
		this.colors = colors;
	}
}
