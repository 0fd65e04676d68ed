package com.milerel.kclientlibv50;

import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

/**
 * Bar renderer that paints every bar in its own colour, taken from the FieldSpec of its series.
 */
class RecordItem extends BarRenderer<BarFormatter>
{
	// Shared with the chart, which may fill later entries after this renderer exists.
	FieldSpec[] fieldDefs;

	public RecordItem(XYPlot plot, FieldSpec[] fieldDefs)
	{
		super(plot);
		this.fieldDefs = fieldDefs;
	}

	@Override
	public BarFormatter getFormatter(int index, XYSeries series)
	{
		// The first spec that has this series and a colour at this bar index wins.
		for (FieldSpec spec : fieldDefs)
		{
			if ((spec != null) && (spec.series == series) && (index < spec.colors.length))
				return new BarFormatter(spec.colors[index], spec.colors[index]);
		}
		// Bars with no colour of their own use the series' formatter.
		return getFormatter(series);
	}
}
