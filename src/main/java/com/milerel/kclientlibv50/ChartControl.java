/*
 * Wraps an androidplot chart as a form control: it keeps geometry, colors, fonts, labels and event
 * flags in fields, queries a database into parallel row arrays, and turns those arrays into a pie,
 * a single XY series or one XY series per group. attachTo creates or adopts the view, replays
 * every stored property onto it and calls buildChart, so setters called while detached only record
 * values. loadData runs the query, fills valueStrings, labels, colors and the group arrays, and
 * ends by calling buildChart. clearRenderers and buildChart make their plot changes through
 * CUtil.runOnUiThread. Positions and sizes are kept per layout in rects, indexed by
 * owner.layoutIndex, and converted to screen units only when written to layout params.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.List;

public class ChartControl extends FormControl2
{
	/**
	 * Null until attachTo and again after detach, which is why every setter checks it before
	 * touching the view. It holds a PieChart when chartType is 1 and an XYPlot otherwise, and
	 * several methods cast it on that basis.
	 */
	com.androidplot.Plot              chartWidget;  //keep a local reference

	/**
	 * Starts every query and label field empty and enables both click events until setEventFlags
	 * narrows them. It also creates one BoxRect for each of the two layouts that owner.layoutIndex
	 * selects between.
	 */
	public ChartControl()
	{
		chartWidget = null;
		fontScale = 0;
		seriesLabelOverride = "";
		queryMode = 0;
		sourceTable = "";
		sourceKey = "";
		extraColumns = "";
		valueColumn = "";
		secondaryColumn = "";
		seriesColumns = "";
		queryVersion = "";
		whereClause = "";
		orderClause = "";
		fromClause = "";
		singleColumnQuery = "";
		rowCount = 0;
		valueStrings = null;
		labels = null;
		colors = null;
		groupKeys = null;
		maxGroupSize = 0;
		groupLabels = null;
		groupKeyList = null;
		groupCount = 0;
		domainLabelText = "";
		rangeLabelText = "";
		rangeMinText = "";
		rangeMaxText = "";
		stepValues[0] = 0;
		stepValues[1] = 0;
		legendMode = 2;
		maxValue = 0;
		clickEnabled = true;
		longClickEnabled = true;
		typeCode = 12;
		layer = 0;
		rects = new BoxRect[2];
		rects[0] = new BoxRect();
		rects[1] = new BoxRect();
		caption = "";
	}

	/**
	 * Scales the value only when layout 1 is active and CDadosCarregados.layoutMode is 2, then
	 * stores it in the current layout's rect. With a view, it writes the height converted with
	 * axis code 2, the code also used for y.
	 */
	@Override
	public void setHeight(int points)
	{
		if ((owner.layoutIndex == 1) &&
			(CDadosCarregados.layoutMode == 2))
		{
			points = owner.scaleHeightValue(points);
		}
		rects[owner.layoutIndex].setHeight(points);
		if (chartWidget != null)
		{
			AbsoluteLayout.LayoutParams params;
			params = (AbsoluteLayout.LayoutParams) chartWidget.getLayoutParams();
			params.height = owner.convertCoordinates(points, 2);
			chartWidget.setLayoutParams(params);
		}
	}

	@Override
	public void setAlignment(Alignment i)
	{
		anchorPosition = i;
	}

	/**
	 * Records the color and, with a view, recolors the title. For XY charts it also recolors the
	 * axis titles, the tick label paints and the legend text. After each paint change a label is
	 * assigned its own current value again.
	 */
	@Override
	public void setForeColor(String clr)
	{
		foreColor = clr;
		int tdColor;
		if (chartWidget != null)
		{
			Paint paint = chartWidget.getTitleWidget().getLabelPaint();
			if (paint != null)
			{
				tdColor = CUtil.parseColor(clr, owner.tablePrefix);
				paint.setColor(tdColor);
				chartWidget.setTitle(chartWidget.getTitle());
			}
			// Pie charts have only the title to recolor; every other chartType value is treated as
			// an XYPlot.
			if (chartType != 1)
			{
				com.androidplot.xy.XYPlot renderer;
				renderer = (com.androidplot.xy.XYPlot) chartWidget;
				paint = renderer.getDomainLabelWidget().getLabelPaint();
				if (paint != null)
				{
					tdColor = CUtil.parseColor(clr, owner.tablePrefix);
					paint.setColor(tdColor);
					renderer.setDomainLabel(renderer.getDomainLabel());
				}
				paint = renderer.getRangeLabelWidget().getLabelPaint();
				if (paint != null)
				{
					tdColor = CUtil.parseColor(clr, owner.tablePrefix);
					paint.setColor(tdColor);
					renderer.setRangeLabel(renderer.getRangeLabel());
				}
				paint = renderer.getGraphWidget().getDomainLabelPaint();
				if (paint != null)
				{
					tdColor = CUtil.parseColor(clr, owner.tablePrefix);
					paint.setColor(tdColor);
					renderer.setRangeLabel(renderer.getRangeLabel());
				}
				paint = renderer.getGraphWidget().getRangeLabelPaint();
				if (paint != null)
				{
					tdColor = CUtil.parseColor(clr, owner.tablePrefix);
					paint.setColor(tdColor);
					renderer.setRangeLabel(renderer.getRangeLabel());
				}
				paint = renderer.getLegendWidget().getTextPaint();
				if (paint != null)
				{
					tdColor = CUtil.parseColor(clr, owner.tablePrefix);
					paint.setColor(tdColor);
					renderer.setRangeLabel(renderer.getRangeLabel());
				}
			}
		}
	}

	/**
	 * The value and the title are the same string: it is kept in tag and shown through setText.
	 */
	@Override
	public void setValue(String expr)
	{
		tag = expr;
		setText(expr);
	}

	/**
	 * Same rule as setHeight, using the width scale and axis code 1, the code also used for x.
	 */
	@Override
	public void setWidth(int width)
	{
		if ((owner.layoutIndex == 1) &&
			(CDadosCarregados.layoutMode == 2))
		{
			width = owner.scaleWidthValue(width);
		}
		rects[owner.layoutIndex].setWidth(width);
		if (chartWidget != null)
		{
			AbsoluteLayout.LayoutParams params;
			params = (AbsoluteLayout.LayoutParams) chartWidget.getLayoutParams();
			params.width = owner.convertCoordinates(width, 1);
			chartWidget.setLayoutParams(params);
		}
	}

	/**
	 * Stores x for the current layout and moves an attached view; y below follows the same pattern
	 * with the height scale.
	 */
	@Override
	public void setX(int x)
	{
		if ((owner.layoutIndex == 1) &&
			(CDadosCarregados.layoutMode == 2))
		{
			x = owner.scaleWidthValue(x);
		}
		rects[owner.layoutIndex].setX(x);
		if (chartWidget != null)
		{
			AbsoluteLayout.LayoutParams params;
			params = (AbsoluteLayout.LayoutParams) chartWidget.getLayoutParams();
			params.x = owner.convertCoordinates(x, 1);
			chartWidget.setLayoutParams(params);
		}
	}

	@Override
	public void setY(int y)
	{
		if ((owner.layoutIndex == 1) &&
			(CDadosCarregados.layoutMode == 2))
		{
			y = owner.scaleHeightValue(y);
		}
		rects[owner.layoutIndex].setY(y);
		if (chartWidget != null)
		{
			AbsoluteLayout.LayoutParams params;
			params = (AbsoluteLayout.LayoutParams) chartWidget.getLayoutParams();
			params.y = owner.convertCoordinates(y, 2);
			chartWidget.setLayoutParams(params);
		}
	}

	/**
	 * Applies fontName and fontStyle to every text paint and derives margins from two sizes. width
	 * is the converted title font size for the current layout, and height is the converted
	 * fontScale, used for tick labels and the legend.
	 */
	@Override
	public void refresh()
	{
		//set our system font characteristics
		if (chartWidget != null)
		{
			int width = owner.convertValue(fontSizes[owner.layoutIndex]);
			int height = owner.convertValue(fontScale);
			Paint paint = chartWidget.getTitleWidget().getLabelPaint();
			if (paint != null)
			{
				paint.setTypeface(CUtil.CreateTypeface(fontName, fontStyle, owner.tablePrefix));
				paint.setTextSize(width);
				chartWidget.setTitle(chartWidget.getTitle());
			}
			if (chartType == 1)
			{
				com.androidplot.pie.PieChart pieChart = (com.androidplot.pie.PieChart)chartWidget;
				if (shownText.length() == 0)
					pieChart.getPieWidget().setMarginTop(0);
				else
					pieChart.getPieWidget().setMarginTop(width);
			}
			else
			{
				com.androidplot.xy.XYPlot renderer;
				renderer = (com.androidplot.xy.XYPlot) chartWidget;
				// The graph's top margin is three quarters of the tick font, plus the title size
				// when a title is shown; height 16 and width 20 give 12 without a title and 32
				// with one.
				if (shownText.length() == 0)
					renderer.getGraphWidget().setMarginTop((height * 3) / 4);
				else
					renderer.getGraphWidget().setMarginTop(((height * 3) / 4) + width);
				paint = renderer.getDomainLabelWidget().getLabelPaint();
				if (paint != null)
				{
					paint.setTypeface(CUtil.CreateTypeface(fontName, fontStyle, owner.tablePrefix));
					paint.setTextSize(width);
					renderer.setDomainLabel(renderer.getDomainLabel());
					// An empty domain label collapses its widget to zero height; otherwise the
					// widget is 1.2 times the title font size tall.
					if (domainLabelText.length() == 0)
						renderer.getDomainLabelWidget().setHeight(0 * 1.2f, com.androidplot.ui.SizeLayoutType.ABSOLUTE);
					else
						renderer.getDomainLabelWidget().setHeight((float) width * 1.2f, com.androidplot.ui.SizeLayoutType.ABSOLUTE);
				}
				paint = renderer.getRangeLabelWidget().getLabelPaint();
				if (paint != null)
				{
					paint.setTypeface(CUtil.CreateTypeface(fontName, fontStyle, owner.tablePrefix));
					paint.setTextSize(width);
					renderer.setRangeLabel(renderer.getRangeLabel());
					// The left margin makes room for the range axis title only when there is one.
					if (rangeLabelText.length() == 0)
						renderer.getGraphWidget().setMarginLeft(0);
					else
						renderer.getGraphWidget().setMarginLeft(width);
				}
				paint = renderer.getGraphWidget().getDomainLabelPaint();
				if (paint != null)
				{
					paint.setTypeface(CUtil.CreateTypeface(fontName, fontStyle, owner.tablePrefix));
					paint.setTextSize(height);
					renderer.setDomainLabel(renderer.getDomainLabel());
				}
				paint = renderer.getGraphWidget().getRangeLabelPaint();
				if (paint != null)
				{
					paint.setTypeface(CUtil.CreateTypeface(fontName, fontStyle, owner.tablePrefix));
					paint.setTextSize(height);
					renderer.setRangeLabel(renderer.getRangeLabel());
				}
				paint = renderer.getLegendWidget().getTextPaint();
				if (paint != null)
				{
					paint.setTypeface(CUtil.CreateTypeface(fontName, fontStyle, owner.tablePrefix));
					paint.setTextSize(height);
					renderer.setRangeLabel(renderer.getRangeLabel());
					// Only the grouped types above 3 show a legend, so types 2 and 3 get a
					// zero-height legend widget.
					if (chartType > 3)
						renderer.getLegendWidget().setHeight((float) height * 1.2f, com.androidplot.ui.SizeLayoutType.ABSOLUTE);
					else
						renderer.getLegendWidget().setHeight(0, com.androidplot.ui.SizeLayoutType.ABSOLUTE);
				}
				// The bottom margin reserves one tick-label row, another row for the legend on
				// types above 3, and the title size when a domain label exists; height 16 and
				// width 20 on type 4 with a label give 20 + 16 + 16 = 52.
				if (domainLabelText.length() == 0)
					renderer.getGraphWidget().setMarginBottom(((chartType > 3) ? height : 0) + height);
				else
					renderer.getGraphWidget().setMarginBottom(width +
						((chartType > 3) ? height : 0) + height);
				renderer.getGraphWidget().refreshLayout();
			}
		}
	}

	/**
	 * INVISIBLE rather than GONE, so the hidden chart keeps its place in the layout.
	 */
	@Override
	public void setViewShown(boolean state)
	{
		if (chartWidget != null)
			chartWidget.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
	}

	//remove all series from the plot
	void clearRenderers()
	{
		// Clears the series and then empties the renderer list, so the next build starts from an
		// empty plot; with no view attached it does nothing.
		if (chartWidget != null)
		{
			CUtil.runOnUiThread(true, owner.uiHandler, new UiAction()
			{
				@Override
				public void run()
				{
					List renderersList;
					chartWidget.clear();
					renderersList = chartWidget.getRendererList();
					if (renderersList != null)
						renderersList.clear();
				}
			});
		}
	}

	/**
	 * Returns the color for a group key and registers the key the first time it is seen. A linear
	 * search of the first groupCount keys returns the stored color. Otherwise the color comes from
	 * def, or, when def is empty, from the series palette at position groupCount against the back
	 * color; it is then appended at index groupCount. loadData sizes both arrays to rowCount,
	 * which bounds the number of distinct keys.
	 */
	private int findGroupIndex(String key, String def, int[] colorList)
	{
		//Now traverse the groups and find this one
		for (int k = 0; k < groupCount; k++)
		{
			if (key.equals(groupKeyList[k]))
				return colorList[k];
		}
		int ix = 0;
		if (def.equals(""))
			ix = CUtil.GetSeriesColor(groupCount, CUtil.parseColor(backColor, owner.tablePrefix));
		else
			ix = CUtil.parseColor(def, owner.tablePrefix);
		groupKeyList[groupCount] = key;
		colorList[groupCount] = ix;
		groupCount++;
		return ix;
	}

	/**
	 * Parallel row arrays filled by loadData. For each of the rowCount rows, valueStrings holds
	 * the raw value text, labels the domain label, colors the resolved color and, for types 4 to
	 * 7, groupKeys the series key. groupKeyList and groupCount list distinct keys in first-seen
	 * order, and buildChart sets maxGroupSize and groupLabels from the largest group.
	 */
	int rowCount;
	String[] valueStrings;
	String[] labels;
	int[] colors;
	String[] groupKeys;
	int maxGroupSize;
	String[] groupLabels;
	String[] groupKeyList;
	int groupCount;

	/**
	 * Rebuilds every series from the row arrays. With zero rows it returns right after clearing,
	 * so an empty query leaves a blank chart instead of stale series.
	 */
	private void buildChart()
	{
		//Add the series and renderers
		CUtil.runOnUiThread(true, owner.uiHandler, new UiAction()
		{
			@Override
			public void run()
			{
				int i, group;
				double maxRange;
				Number nm;
				if (chartWidget == null)
					return;
				chartWidget.clear();
				if (rowCount == 0)
					return;
				// Pie: one segment per row, with label, value and color taken from the same row
				// index; a donut size of 0 percent draws a full pie.
				if (chartType == 1)
				{
					com.androidplot.pie.PieRenderer           renderer;
					for (group = 0; group < rowCount; group++)
					{
						com.androidplot.pie.Segment dataPoint = new com.androidplot.pie.Segment(labels[group], CUtil.StringToDouble(valueStrings[group]));
						com.androidplot.pie.SegmentFormatter selectedPoint = new com.androidplot.pie.SegmentFormatter(Integer.valueOf(colors[group]));
						chartWidget.addSeries(dataPoint, selectedPoint);
					}
					renderer = (com.androidplot.pie.PieRenderer) chartWidget.getRenderer(com.androidplot.pie.PieRenderer.class);
					renderer.setDonutSize(0, com.androidplot.pie.PieRenderer.DonutMode.PERCENT);
				}
				else if ((chartType == 2) || (chartType == 3))
				{
					ItemFactory  selectionFactory;
					com.androidplot.xy.LineAndPointFormatter        lineSelectionFactory;
					com.androidplot.xy.SimpleXYSeries    dataset;
					com.androidplot.xy.XYPlot  theRenderer;
					theRenderer = (com.androidplot.xy.XYPlot)chartWidget;
					Number[] nm2;
					// Types 2 and 3 draw all rows as one series; Y_VALS_ONLY numbers the points 0,
					// 1, 2 and so on, so each x value is a row index.
					nm2 = new Number[rowCount];
					for (group = 0; group < rowCount; group++)
					{
						nm2[group] = CUtil.StringToDouble(valueStrings[group]);
					}
					dataset = new com.androidplot.xy.SimpleXYSeries(Arrays.asList(nm2), com.androidplot.xy.SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "");
					// Type 2 hands the whole colors array to ItemFactory through a FieldSpec, one
					// color per point; type 3 draws a single line in the first row's color.
					if (chartType == 2)
					{
						theRenderer.setRangeBottomMax(0);
						FieldSpec spec[] = new FieldSpec[1];
						spec[0] = new FieldSpec(dataset, colors);
						selectionFactory = new ItemFactory(Color.BLUE, Color.BLUE, spec);
						theRenderer.addSeries(dataset, selectionFactory);
					}
					else
					{
						lineSelectionFactory = new com.androidplot.xy.LineAndPointFormatter(Integer.valueOf(colors[0]), Integer.valueOf(colors[0]), null, null);
						theRenderer.addSeries(dataset, lineSelectionFactory);
					}
					//setup renderer
					theRenderer.getLegendWidget().setVisible(false);
					theRenderer.setTicksPerRangeLabel(1);
					// A step of zero leaves the range step to the plot's default.
					if (stepValues[owner.layoutIndex] != 0)
						theRenderer.setRangeStep(com.androidplot.xy.XYStepMode.INCREMENT_BY_VAL, stepValues[owner.layoutIndex]);
					// Any legendMode other than 2 hides the horizontal grid lines by painting them
					// transparent.
					if (legendMode != 2)
						theRenderer.getGraphWidget().getRangeGridLinePaint().setColor(Color.TRANSPARENT);
					// Empty min or max text leaves that bound to the plot; otherwise the text is
					// parsed as an integer and the bound is fixed.
					if (!rangeMinText.equals(""))
						theRenderer.setRangeLowerBoundary(CUtil.StringToInt(rangeMinText), com.androidplot.xy.BoundaryMode.FIXED);
					if (!rangeMaxText.equals(""))
						theRenderer.setRangeUpperBoundary(CUtil.StringToInt(rangeMaxText), com.androidplot.xy.BoundaryMode.FIXED);
					theRenderer.setRangeLabel(rangeLabelText);
					theRenderer.setTicksPerDomainLabel(1);
					theRenderer.setDomainStepMode(com.androidplot.xy.XYStepMode.INCREMENT_BY_VAL);
					theRenderer.setDomainStepValue(1);

					theRenderer.setDomainLabel(domainLabelText);
					theRenderer.getGraphWidget().getDomainGridLinePaint().setColor(Color.TRANSPARENT);
					theRenderer.getGraphWidget().getDomainOriginLinePaint().setColor(Color.TRANSPARENT);

					//determine max axis width for format
					String maxString, maxString2;
					// The range-label column must fit the widest value, so the largest absolute
					// value among the data and the fixed bounds is formatted and measured.
					double max;
					max = maxValue;
					max = Math.max(max, Math.abs(CUtil.StringToDouble(rangeMaxText)));
					max = Math.max(max, Math.abs(CUtil.StringToDouble(rangeMinText)));

					maxString = CUtil.DoubleToString(max, 12, 1, true);
					maxString2 = maxString;

					Paint temp = theRenderer.getGraphWidget().getRangeLabelPaint();
					// labels end the tick extension and horizontal offset left of the grid
					float width = temp.measureText(maxString2) + theRenderer.getGraphWidget().getRangeLabelTickExtension()
							+ theRenderer.getGraphWidget().getRangeLabelHorizontalOffset();

					theRenderer.getGraphWidget().setRangeLabelWidth(width);
					if (chartType == 2)
					{
						RecordItem barBinder;
						com.androidplot.xy.XYGraphWidget theGraphWidget;
						float barWidth;
						barBinder = (RecordItem) theRenderer.getRenderer(RecordItem.class);
						theGraphWidget = theRenderer.getGraphWidget();
						// Bar width takes 80 percent of the control's pixel width, less the graph
						// margins and padding, split over the rows. For example, 500 px gives 400,
						// minus 40 is 360, and over 4 rows that is 90, so bars are 72 wide with 56
						// of grid padding on each side. rowCount is non-zero here because of the
						// early return.
						int useWidth = owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1);
						useWidth = (int)(useWidth * 0.8);
						useWidth -= (int)(theGraphWidget.getMarginLeft() + theGraphWidget.getMarginRight() + theGraphWidget.getPaddingLeft() + theGraphWidget.getPaddingRight());
						float barMargin;
						useWidth /= rowCount;
						barWidth = (float)useWidth * 0.8f;
						barMargin = barWidth / 2 + 20;
						barBinder.setBarWidthStyle(com.androidplot.xy.BarRenderer.BarWidthStyle.FIXED_WIDTH, barWidth);
						theGraphWidget.setGridPadding(barMargin, 10, barMargin, 0);
					}
					if (chartType == 3)
					{
						nm = 0;
						// The domain runs from 0 to rowCount - 0.8, so 5 rows end it at 4.2 and
						// the last point stays off the edge.
						maxRange = rowCount;
						maxRange -= 0.8;
						theRenderer.setDomainBoundaries(nm, maxRange, com.androidplot.xy.BoundaryMode.FIXED);
					}
					((com.androidplot.xy.XYPlot)chartWidget).setDomainValueFormat(new NumberFormat()
					{
						// Tick positions are rounded to the nearest row index and shown as that
						// row's label; 2.4 becomes 2 and prints labels[2].
						@Override
						public StringBuffer format(double num, StringBuffer out,
												   FieldPosition pos)
						{
							long rounded = Math.round(num);
							return format(rounded, out, pos);
						}

						@Override
						public Number parse(String src, ParsePosition pos)
						{
							throw new UnsupportedOperationException("Not yet implemented.");
						}

						@Override
						public StringBuffer format(long value, StringBuffer out,
												   FieldPosition pos)
						{
							// Indexes at or beyond rowCount print nothing.
							if (value < rowCount)
								return new StringBuffer(labels[(int) value]);
							return new StringBuffer("");
						}
					});
					theRenderer.getGraphWidget().refreshLayout();
				}
				else if ((chartType == 4) ||
					(chartType == 5) ||
					(chartType == 6) ||
					(chartType == 7))
				{
					ItemFactory  selectionFactory;
					com.androidplot.xy.LineAndPointFormatter        lineSelectionFactory;
					com.androidplot.xy.SimpleXYSeries    dataset;
					com.androidplot.xy.XYPlot  theRenderer;
					FieldSpec spec[];
					Number[] nm2;
					int i2;
					RecordItem barPointBinder;
					com.androidplot.xy.XYGraphWidget theGraphWidget;
					/*have a total for each distinct grouping key */
					theRenderer = (com.androidplot.xy.XYPlot)chartWidget;
					// Types 4 to 7: one series per distinct group key, holding that key's rows in
					// stored order.
					spec = new FieldSpec[groupCount];
					maxGroupSize = 0;
					for (group = 0; group < groupCount; group++)
					{
						i2 = 0;
						// First counts this group's rows so the point, label and color arrays can
						// be sized exactly.
						for (int z = 0; z < rowCount; z++)
						{
							if (groupKeyList[group].equals(groupKeys[z]))
							{
								i2++;
							}
						}
						// A type 6 group with one row is padded to two points; the extra point has
						// value 0 and repeats the first label and color.
						if ((chartType == 6) && (i2 == 1))
							i2++;
						nm2 = new Number[i2];
						String[] group2 = new String[i2];
						int[] clrs = new int[i2];
						i2 = 0;
						for (i = 0; i < rowCount; i++)
						{
							if (groupKeyList[group].equals(groupKeys[i]))
							{
								nm2[i2] = CUtil.StringToDouble(valueStrings[i]);
								group2[i2] = labels[i];
								clrs[i2] = colors[i];
								i2++;
							}
						}
						if ((chartType == 6) && (i2 == 1))
						{
							nm2[1] = 0;
							group2[1] = group2[0];
							clrs[1] = clrs[0];
						}
						dataset = new com.androidplot.xy.SimpleXYSeries(Arrays.asList(nm2), com.androidplot.xy.SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "");
						// The group key becomes the series title, which the visible legend shows.
						dataset.setTitle(groupKeyList[group]);

						if ((chartType == 4) ||
							(chartType == 6))
						{
							// Each group's FieldSpec goes into the shared spec array before its
							// ItemFactory is built, so each later factory also receives the specs
							// of earlier groups.
							spec[group] = new FieldSpec(dataset, clrs);
							selectionFactory = new ItemFactory(clrs[0], clrs[0], spec);
							theRenderer.addSeries(dataset, selectionFactory);
						}
						else if ((chartType == 5) ||
							(chartType == 7))
						{
							lineSelectionFactory = new com.androidplot.xy.LineAndPointFormatter(Integer.valueOf(clrs[0]), Integer.valueOf(clrs[0]), null, null);
							theRenderer.addSeries(dataset, lineSelectionFactory);
						}
						//determine to pick highest count group
						if (i2 > maxGroupSize)
						{
							maxGroupSize = i2;
							groupLabels = group2;
						}
					}
					//setup renderer
					if ((chartType == 4) || (chartType == 6))
						theRenderer.setRangeBottomMax(0);
					theRenderer.getLegendWidget().setVisible(true);
					if (stepValues[owner.layoutIndex] != 0)
						theRenderer.setRangeStep(com.androidplot.xy.XYStepMode.INCREMENT_BY_VAL, stepValues[owner.layoutIndex]);
					if (legendMode != 2)
						theRenderer.getGraphWidget().getRangeGridLinePaint().setColor(Color.TRANSPARENT);
					theRenderer.setTicksPerRangeLabel(1);
					if (!rangeMinText.equals(""))
						theRenderer.setRangeLowerBoundary(CUtil.StringToInt(rangeMinText), com.androidplot.xy.BoundaryMode.FIXED);
					if (!rangeMaxText.equals(""))
						theRenderer.setRangeUpperBoundary(CUtil.StringToInt(rangeMaxText), com.androidplot.xy.BoundaryMode.FIXED);
					theRenderer.setRangeLabel(rangeLabelText);
					theRenderer.setTicksPerDomainLabel(1);
					theRenderer.setDomainStepMode(com.androidplot.xy.XYStepMode.INCREMENT_BY_VAL);
					theRenderer.setDomainStepValue(1);
					theRenderer.setDomainLabel(domainLabelText);
					theRenderer.getGraphWidget().getDomainGridLinePaint().setColor(Color.TRANSPARENT);
					theRenderer.getGraphWidget().getDomainOriginLinePaint().setColor(Color.TRANSPARENT);

					//determine max axis width for format
					String maxString, maxString2;
					double max;
					max = maxValue;
					max = Math.max(max, Math.abs(CUtil.StringToDouble(rangeMaxText)));
					max = Math.max(max, Math.abs(CUtil.StringToDouble(rangeMinText)));

					maxString = CUtil.DoubleToString(max, 12, 1, true);
					maxString2 = maxString;

					Paint temp = theRenderer.getGraphWidget().getRangeLabelPaint();
					// labels end the tick extension and horizontal offset left of the grid
					float width = temp.measureText(maxString2) + theRenderer.getGraphWidget().getRangeLabelTickExtension()
							+ theRenderer.getGraphWidget().getRangeLabelHorizontalOffset();

					theRenderer.getGraphWidget().setRangeLabelWidth(width);
					if ((chartType == 5) || (chartType == 7))
					{
						nm = 0;
						// Line types span 0 to maxGroupSize - 0.8, like the single-series line
						// does with rowCount.
						maxRange = maxGroupSize;
						maxRange -= 0.8;
						theRenderer.setDomainBoundaries(nm, maxRange, com.androidplot.xy.BoundaryMode.FIXED);
					}
					if ((chartType == 4) || (chartType == 6))
					{
						barPointBinder = (RecordItem) theRenderer.getRenderer(RecordItem.class);
						theGraphWidget = theRenderer.getGraphWidget();
						// Same width rule as type 2, split over the largest group and using 90
						// percent of each slot. maxGroupSize is at least 1 here, because rows
						// exist and every row was given a registered group key.
						int useWidth = owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1);
						useWidth = (int)(useWidth * 0.8);
						useWidth -= (int)(theGraphWidget.getMarginLeft() + theGraphWidget.getMarginRight() + theGraphWidget.getPaddingLeft() + theGraphWidget.getPaddingRight());
						float barWidth, barMargin;
						useWidth /= maxGroupSize;
						barWidth = useWidth * 0.90f;
						barMargin = barWidth / 2 + 20;
						barPointBinder.setBarWidthStyle(com.androidplot.xy.BarRenderer.BarWidthStyle.FIXED_WIDTH, barWidth);
						theGraphWidget.setGridPadding(barMargin, 10, barMargin, 0);

						// Groups are drawn side by side within each domain slot instead of
						// overlapping.
						barPointBinder.setBarRenderStyle(com.androidplot.xy.BarRenderer.BarRenderStyle.SIDE_BY_SIDE);
					}
					((com.androidplot.xy.XYPlot)chartWidget).setDomainValueFormat(new NumberFormat()
					{
						@Override
						public StringBuffer format(double num, StringBuffer out,
												   FieldPosition pos)
						{
							long rounded = Math.round(num);
							return format(rounded, out, pos);
						}

						@Override
						public Number parse(String src, ParsePosition pos)
						{
							throw new UnsupportedOperationException("Not yet implemented.");
						}

						@Override
						public StringBuffer format(long value, StringBuffer out,
												   FieldPosition pos)
						{
							// Ticks beyond the largest group print nothing.
							if (value < maxGroupSize)
								return new StringBuffer(groupLabels[(int) value]);
							return new StringBuffer("");
						}
					});
					theRenderer.getGraphWidget().refreshLayout();
				}
				// Runs after whichever branch matched; a chartType with no branch just redraws the
				// cleared plot.
				chartWidget.redraw();
			}
		});
	}

	int fontScale; // font size of the axis values and legend

	/**
	 * Stores the tick and legend font size and reapplies fonts and margins through refresh.
	 */
	public void setChartStyle(int size)
	{
		fontScale = size;
		refresh();
	}

	/**
	 * Needs an attached view; attachTo calls it only after the widget exists.
	 */
	public void setViewId(int id)
	{
		viewId = id;
		chartWidget.setId(id);
	}

	/**
	 * Paints the view and plot background and, for XY charts, the graph and grid backgrounds in
	 * one color. The border is then reapplied because a non-standard border is drawn in the back
	 * color.
	 */
	@Override
	public void setBackColor(String clr)
	{
		int tdColor;
		backColor = clr;
		if (chartWidget != null)
		{
			tdColor = CUtil.parseColor(clr, owner.tablePrefix);
			chartWidget.setBackgroundColor(tdColor);
			Paint fore = chartWidget.getBackgroundPaint();
			fore.setColor(tdColor);
			chartWidget.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			if (chartType == 1)
			{
				com.androidplot.pie.PieChart pieChart = (com.androidplot.pie.PieChart)chartWidget;
			}
			else if ((chartType == 2) ||
				(chartType == 3) ||
				(chartType == 4) ||
				(chartType == 5) ||
				(chartType == 6) ||
				(chartType == 7))
			{
				com.androidplot.xy.XYPlot renderer;
				renderer = (com.androidplot.xy.XYPlot) chartWidget;
				renderer.getGraphWidget().getBackgroundPaint().setColor(tdColor);
				renderer.getGraphWidget().getGridBackgroundPaint().setColor(tdColor);
			}
			setBorderStyle(borderStyle);
		}
	}

	/**
	 * Color of the STANDARD border; attachTo resets it to black.
	 */
	int borderColor;

	@Override
	public void setBorderStyle(BorderStyle brushSize)
	{
		// Any style other than STANDARD paints the border in the back color, so it blends into the
		// background instead of being removed.
		borderStyle = brushSize;
		if (chartWidget != null)
		{
			if (borderStyle == BorderStyle.STANDARD)
			{
				chartWidget.getBorderPaint().setColor(borderColor);
			}
			else
			{
				chartWidget.getBorderPaint().setColor(CUtil.parseColor(backColor, owner.tablePrefix));
			}
		}
	}

	/**
	 * Stores the title even while detached so attachTo can show it later. With a view, the title
	 * and fonts are updated on the UI thread using the layout's title size and fontScale.
	 */
	@Override
	public void setText(final String field)
	{
		shownText = field;
		if (chartWidget != null)
		{
			CUtil.runOnUiThread(true, owner.uiHandler, new UiAction()
			{
				@Override
				public void run()
				{
					chartWidget.setTitle(field);
					setFont(fontName, fontSizes[owner.layoutIndex], fontScale, fontStyle);
				}
			});
		}
	}

	@Override
	public void setEditable(boolean state)
	{
		enabled = state;
	}

	@Override
	public void requestFocus()
	{
		if (chartWidget != null)
			chartWidget.requestFocus();
	}

	/**
	 * 1 builds a PieChart and 2 to 7 an XYPlot. Types 4 to 7 split rows into one series per group.
	 * Types 2, 4 and 6 draw through ItemFactory with RecordItem bar widths, and 3, 5 and 7 through
	 * LineAndPointFormatter.
	 */
	int chartType;

	/**
	 * Range step per layout, indexed by owner.layoutIndex; 0 leaves the step to the plot.
	 */
	double[] stepValues = new double[2];
	/**
	 * 2 keeps the horizontal grid lines; any other value hides them.
	 */
	int legendMode;
	/**
	 * Axis titles; an empty one also drops the space refresh would reserve for it.
	 */
	String domainLabelText;
	String rangeLabelText;
	/**
	 * Largest absolute value from the last loadData, used only to size the range labels.
	 */
	double maxValue;
	/**
	 * Integer text for fixed range bounds; empty leaves the bound free.
	 */
	String rangeMinText;
	String rangeMaxText;

	/**
	 * Builds or adopts the plot view and brings it in line with the stored state, detaching any
	 * view held before. With no parentChart, a plot is created by chartType and added to
	 * absoluteLayout at zOrder, which also becomes its view id. With a parentChart, that view is
	 * reused and only its layout params are updated. Returns true.
	 */
	@Override
	public boolean attachTo(AbsoluteLayout absoluteLayout, int zOrder, Context context, View parentChart)
	{
		if (chartWidget != null)
			detach();
		if (parentChart == null)
		{
			switch (chartType)
			{
				case 1:
					chartWidget = new com.androidplot.pie.PieChart(context, "");
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					chartWidget = new com.androidplot.xy.XYPlot(context, "");
					// Grouped types get a legend 1.2 times its text size tall; types 2 and 3 get
					// none.
					if ((chartType == 4) ||
						(chartType == 5) ||
						(chartType == 6) ||
						(chartType == 7))
						((com.androidplot.xy.XYPlot) chartWidget).getLegendWidget().setHeight(
							((com.androidplot.xy.XYPlot) chartWidget).getLegendWidget().getTextPaint().getTextSize() * 1.2f);
					else
						((com.androidplot.xy.XYPlot) chartWidget).getLegendWidget().setHeight(0);
					break;
			}
		}
		else
		{
			chartWidget = (com.androidplot.Plot) parentChart;
		}
		chartWidget.setPlotMargins(0.0f,
			0.0f,
			0.0f,
			0.0f);
		// Reset on each attach, before setBorderStyle below applies it.
		borderColor = Color.BLACK;
		//set our system font characteristics
		setVisible(visible);
		setAlignment(anchorPosition);
		setForeColor(foreColor);
		setBackColor(backColor);
		setOpacity(opacity);
		setText(shownText);
		refresh();
		setBorderStyle(borderStyle);
		setEditable(this.enabled);
		//build the chartWidget again
		buildChart();
		if (parentChart == null)
		{
			//add  chartWidget to the widget list
			setViewId(zOrder);
			absoluteLayout.addView(this.getView(),
				zOrder,
				new AbsoluteLayout.LayoutParams(owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1),
					owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2),
					owner.convertCoordinates(rects[owner.layoutIndex].getX(), 1),
					owner.convertCoordinates(rects[owner.layoutIndex].getY(), 2)));
		}
		else
		{
			AbsoluteLayout.LayoutParams params;
			params = (AbsoluteLayout.LayoutParams) chartWidget.getLayoutParams();
			params.x = owner.convertCoordinates(rects[owner.layoutIndex].getX(), 1);
			params.y = owner.convertCoordinates(rects[owner.layoutIndex].getY(), 2);
			params.width = owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1);
			params.height = owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2);
			chartWidget.setLayoutParams(params);
		}
		// Listeners are attached only for events enabled by setEventFlags. Each one runs the form
		// action through a new ActionDialog with the form id, this control's ordinal and the event
		// code.
		if (clickEnabled)
		{
			if (chartWidget != null)
			{
				chartWidget.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						ActionDialog actionItem = new ActionDialog(new Handler(), owner);
						actionItem.runEvent(owner.formId,
							ordinal,
							"X1");
					}
				});
			}
		}
		if (longClickEnabled)
		{
			if (chartWidget != null)
			{
				chartWidget.setOnLongClickListener(new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View v)
					{
						// When there is a parent item, a long click first selects this control's
						// record in it, before the X18 event runs.
						if (container.parentItem != null)
							container.parentItem.selectRecordOf(container, false);
						ActionDialog actionItem = new ActionDialog(new Handler(), owner);
						actionItem.runEvent(owner.formId,
							ordinal,
							"X18");
						return true;
					}
				});
			}
		}
		return true;
	}

	/**
	 * Removes the listeners attachTo may have set and drops the view reference.
	 */
	@Override
	public boolean detach()
	{
		if (chartWidget != null)
		{
			//remove the onClickListener
			if (clickEnabled)
			{
				chartWidget.setOnClickListener(null);
			}
			if (longClickEnabled)
			{
				chartWidget.setOnLongClickListener(null);
			}
		}
		chartWidget = null;
		return true;
	}

	boolean clickEnabled;
	boolean longClickEnabled;

	/**
	 * Rebuilds both flags from the hint. Both start false, so an empty hint disables both
	 * listeners. A token equal to X1 or X18, ignoring case, enables the matching listener; "x1"
	 * enables the click, and other tokens are ignored.
	 */
	@Override
	public void setEventFlags(String hint)
	{
		String token;
		clickEnabled = false;
		longClickEnabled = false;

		if (hint.equals(""))
			return;
		CMyToken tokens = new CMyToken(hint, CDadosCarregados.tokenSeparator);
		while (tokens.HasTokens())
		{
			token = tokens.GetNextToken();
			//If we have a click action set for X1
			if (token.equalsIgnoreCase("X1"))
			{
				clickEnabled = true;
			}
			//If we have a click action set for X18
			else if (token.equalsIgnoreCase("X18"))
			{
				longClickEnabled = true;
			}
		}
	}

	/**
	 * While detached, returns the stored text. Otherwise the title is read on the UI thread, and
	 * for any chartType but 1 the result is the empty string x1 starts with.
	 */
	@Override
	public String getShownText()
	{
		if (chartWidget == null)
			return shownText;
		final StringHolder x1 = new StringHolder("");
		//read the title on the ui thread
		CUtil.runOnUiThread(true, owner.uiHandler, new UiAction()
		{
			@Override
			public void run()
			{
				if (chartType == 1)
				{
					x1.value = chartWidget.getTitle();
				}
			}
		});
		return x1.value;
	}

	/**
	 * Row count from the last loadData; 0 after a failed or empty query.
	 */
	@Override
	public int getItemCount()
	{
		return rowCount;
	}

	@Override
	public int getHeight()
	{
		return rects[owner.layoutIndex].getHeight();
	}

	@Override
	public View getView()
	{
		return chartWidget;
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

	/**
	 * Reapplies fonts and replaces the layout params with ones computed from the current layout's
	 * rect, so the view follows a change of owner.layoutIndex.
	 */
	@Override
	public void reset()
	{
		if (chartWidget != null)
		{
			refresh();
			int ix = owner.layoutIndex;
			chartWidget.setLayoutParams(new AbsoluteLayout.LayoutParams(owner.convertCoordinates(rects[ix].getWidth(), 1),
				owner.convertCoordinates(rects[ix].getHeight(), 2),
				owner.convertCoordinates(rects[ix].getX(), 1),
				owner.convertCoordinates(rects[ix].getY(), 2)));
		}
	}

	/**
	 * Query settings read by loadData. queryMode 2 builds a SELECT from valueColumn, extraColumns,
	 * secondaryColumn and seriesColumns over fromClause. queryMode 3 connects to sourceTable with
	 * sourceKey and evaluates singleColumnQuery. A non-empty seriesLabelOverride replaces each
	 * row's color token.
	 */
	String seriesLabelOverride;
	int queryMode;
	String sourceTable;
	String sourceKey;
	String valueColumn;
	String extraColumns;
	String secondaryColumn;
	String seriesColumns;
	String queryVersion;
	String whereClause;
	String orderClause;
	String fromClause;
	String singleColumnQuery;

	//load the data for all charts
	String loadData()
	{
		String tSql;
		boolean seriesOption;
		int seriesCount, group, j, clr;
		int[] colorList;
		String[] seriesNames;
		String[] seriesColors;
		DbConnection query = new DbConnection();
		DialogHelper queryBuilder = new DialogHelper(owner);
		// Context for evaluating clauses, series names and colors: a zeroed error state, the table
		// prefix and the project's numeric and string variables.
		TempVars vars = new TempVars();
		ErrorState errorState = new ErrorState();
		vars.errorState = errorState;
		errorState.code = 0;
		errorState.status = 0;
		errorState.message = "";
		errorState.details = "";
		vars.subProjectPrefix = owner.tablePrefix;
		VariableList varList = new VariableList(null);
		StringVariableList stringVarList = new StringVariableList(null);
		CDadosCarregados.loadProjectVariables(owner.tablePrefix, varList, stringVarList);
		vars.variaveisProject = varList.value;
		vars.variaveisStringProject = stringVarList.values;
		// Counts and group keys are reset before any query, so an early error return leaves
		// rowCount at 0.
		rowCount = 0;
		clearRenderers();
		//init group keys
		groupKeyList = null;
		groupCount = 0;
		if ((queryMode == 2) ||
			(queryMode == 3))
		{
			if ((queryMode == 2) ||
				(queryMode == 3))
			{
				StringHolder tWhere;
				if (queryMode == 2)
				{
					// On a failed connect the plot is cleared and the connection's error text is
					// returned.
					if (!query.connect(owner.tablePrefix, "", fromClause, true))
					{
						clearRenderers();
						return query.lastError;
					}
				}
				else
				{
					if (!query.connect(sourceTable, sourceKey, "", true))
					{
						clearRenderers();
						return query.lastError;
					}
				}
				String tableList;
				tableList = fromClause;
				if (queryMode == 2)
				{
					//Build the sql based on columns for graph and series
					String seriesName;
					String systemPrefix;
					// Types other than 6 and 7 read one point per record. The columns are the
					// series key (types 4 and 5 only), valueColumn as the label, extraColumns or
					// valueColumn again as the value, and secondaryColumn as the color.
					if ((chartType != 6) &&
						(chartType != 7))
					{
						seriesOption = !extraColumns.equals("");
						//the series key comes first
						if ((chartType == 4) ||
							(chartType == 5))
						{
							if (query.quoteIdentifiers)
								systemPrefix = "\"" + seriesColumns + "\", ";
							else
								systemPrefix = seriesColumns + ", ";
						}
						else
							systemPrefix = "";
						if (query.quoteIdentifiers)
						{
							if (seriesOption)
								tSql = "Select " + systemPrefix + "\"" + valueColumn + "\", \"" + extraColumns + "\", \"" + secondaryColumn + "\"";
							else
								tSql = "Select " + systemPrefix + "\"" + valueColumn + "\", \"" + valueColumn + "\", \"" + secondaryColumn + "\"";
						}
						else
						{
							if (seriesOption)
								tSql = "Select " + systemPrefix + valueColumn + ", " + extraColumns + ", " + secondaryColumn;
							else
								tSql = "Select " + systemPrefix + valueColumn + ", " + valueColumn + ", " + secondaryColumn;
						}
						// A quoted empty-string column, such as extraColumns set to '', comes out
						// wrapped in double quotes; the replace turns it back into the literal ''.
						if (query.quoteIdentifiers)
							tSql = tSql.replace("\"''\"", "''");
						seriesNames = null;
						seriesColors = null;
					}
					//single query, normalized records
					else
					{
						// Types 6 and 7 read several series per record: valueColumn is the label
						// and each extraColumns token is one series' value column, an empty token
						// becoming the literal ''. groupCount counts those tokens. seriesColumns
						// and secondaryColumn tokens give each series' name and color, evaluated
						// as expressions in the same order.
						if (query.quoteIdentifiers)
							tSql = "Select \"" + valueColumn + "\"";
						else
							tSql = "Select " + valueColumn;

						CMyToken fields = new CMyToken(extraColumns, CDadosCarregados.tokenSeparator);
						//have a key for each series name the value point comes from
						while (fields.HasTokens())
						{
							seriesName = fields.GetNextToken();
							if (seriesName.length() == 0)
								seriesName = "''";
							else if (query.quoteIdentifiers)
								seriesName = "\"" + seriesName + "\"";
							tSql += ", " + seriesName;
							groupCount++;
						}
						seriesNames = new String[groupCount + 1];
						seriesColors = new String[groupCount + 1];
						fields = new CMyToken(seriesColumns, CDadosCarregados.tokenSeparator);
						CMyToken colorTokens = new CMyToken(secondaryColumn, CDadosCarregados.tokenSeparator);
						for (group = 0; group < groupCount; group++)
						{
							seriesName = fields.GetNextToken();
							seriesNames[group] = owner.CalculaExpressaoStr(seriesName, vars);
							seriesColors[group] = owner.CalculaExpressaoStr(colorTokens.GetNextToken(), vars);
						}
						seriesOption = true;
					}
					if (query.quoteIdentifiers)
						tSql += " From " + query.tablePrefix + "\"" + tableList + "\"";
					else
						tSql += " From " + query.tablePrefix + tableList;

					if (query.useNoLock)
						tSql += " WITH (nolock)";
					// Add tail clauses
					tWhere = new StringHolder("");
					// For version 2.4 both clauses go through buildClause with the SQL built so
					// far. The whereClause result becomes a Where clause unless it starts with
					// ORDER BY or GROUP BY, with one or two spaces, in which case it is appended
					// as is. The orderClause result is appended as Order By.
					if (queryVersion.equals("2.4"))
					{
						//transfer the sql
						tWhere.value = tSql;
						String groupBy, orderBy;
						//Pass the tWhere clause and orderClause to instantiate variables
						groupBy = queryBuilder.buildClause(orderClause, tWhere, query.quoteIdentifiers, query.useNoLock, query.tablePrefix, vars);
						orderBy = queryBuilder.buildClause(whereClause, tWhere, query.quoteIdentifiers, query.useNoLock, query.tablePrefix, vars);
						tSql = tWhere.value;
						//If the user specified a filter clause
						if (!orderBy.equals(""))
						{
							tWhere = new StringHolder(orderBy.trim());
							//if it doesnt  start with ORDER BY or GROUP BY, assumes is part of Where clause
							if ((!CUtil.Left(tWhere.value, 8).equalsIgnoreCase("ORDER BY")) &&
								(!CUtil.Left(tWhere.value, 8).equalsIgnoreCase("GROUP BY")) &&
								(!CUtil.Left(tWhere.value, 9).equalsIgnoreCase("ORDER  BY")) &&
								(!CUtil.Left(tWhere.value, 9).equalsIgnoreCase("GROUP  BY")))
								tSql += " Where " + tWhere.value;
							else
								tSql += " " + tWhere.value;
						}
						//add in the order by group by clause from query
						if (!groupBy.equals(""))
							tSql += " Order By " + groupBy.trim();
					}
					else
					{
						// Other versions evaluate whereClause with the SQL in tWhere, take back
						// the SQL it returns there, and add Where only for a non-empty filter; the
						// order expression is evaluated separately.
						if (!whereClause.equals(""))
						{
							tWhere.value = tSql;
							String filter = queryBuilder.evaluateSql(whereClause, vars, 1, 1,
								tWhere,
								query.quoteIdentifiers,
								query.useNoLock,
								query.tablePrefix,
								null,
								0,
								null,
								0);
							tSql = tWhere.value;
							if (!filter.equals(""))
							{
								tSql += " Where " + filter;
							}
						}
						//Get order by expression to  tSql
						if (!orderClause.equals(""))
						{
							tWhere.value = queryBuilder.evaluateSql(orderClause, vars, 1, 1,
								null,
								true,
								false,
								"",
								null,
								0,
								null,
								0);
							if (!tWhere.value.equals(""))
							{
								tSql += " Order By " + tWhere.value;
							}
						}
					}
				}
				else
				{
					// Mode 3 takes the whole query from singleColumnQuery. The series count is the
					// number of separators in seriesColumns plus one, so two separators give three
					// series, each named and colored from the matching tokens.
					tSql = queryBuilder.evaluateSql(singleColumnQuery, vars, 1, 1,
						null,
						true,
						false,
						"",
						null,
						0,
						null,
						0);

					seriesCount = CUtil.CountSeparators(seriesColumns, CDadosCarregados.tokenSeparator) + 1;
					groupCount = seriesCount;
					seriesNames = new String[seriesCount + 1];
					seriesColors = new String[seriesCount + 1];
					CMyToken fields = new CMyToken(seriesColumns, CDadosCarregados.tokenSeparator);
					CMyToken colorTokens = new CMyToken(secondaryColumn, CDadosCarregados.tokenSeparator);
					for (group = 0; group < groupCount; group++)
					{
						seriesNames[group] = owner.CalculaExpressaoStr(fields.GetNextToken(), vars);
						seriesColors[group] = owner.CalculaExpressaoStr(colorTokens.GetNextToken(), vars);
					}
					seriesOption = true;
				}
				//Execute the query
				if (!query.Execute(tSql))
				{
					query.FreeConnection();
					clearRenderers();
					return "Error filling a combo box!\r\n" + query.lastError;
				}
				// Get the count
				if ((chartType == 6) ||
					(chartType == 7))
				{
					// Types 6 and 7 store one row per record per series; 10 records and 3 series
					// give 30 rows.
					rowCount += (query.GetRecordCount() * groupCount);
				}
				else
				{
					rowCount += query.GetRecordCount();
				}
				colorList = null;
				if (rowCount > 0)
				{
					// Arrays are reallocated only when rows exist; otherwise the old arrays stay,
					// but rowCount 0 keeps them unread.
					valueStrings = new String[rowCount];
					labels = new String[rowCount];
					colors = new int[rowCount];
					if ((chartType == 4) ||
						(chartType == 5) ||
						(chartType == 6) ||
						(chartType == 7))
					{
						groupKeys = new String[rowCount];
						groupKeyList = new String[rowCount];
						colorList = new int[rowCount];
					}
				}
				maxValue = 0;
				clr = Color.BLACK;
				//column of the label, shifted when the series key comes first
				int match = 0;
				if ((chartType == 4) ||
					(chartType == 5))
				{
					match = 1;
					// findGroupIndex counts the group keys from zero (query mode 3 left the series count)
					groupCount = 0;
				}
				//single query, normalized records
				int groupIndex = 1;
				if ((chartType == 6) ||
					(chartType == 7))
				{
					// groupIndex is the number of passes over the result set: one per series for
					// types 6 and 7, otherwise one. groupCount is zeroed so findGroupIndex
					// registers the series again in order.
					groupIndex = groupCount;
					groupCount = 0;
				}
				j = 0;
				int pieIndex = 0;
				for (group = 0; group < groupIndex; group++)
				{
					// Each pass rewinds to the first record, while j keeps counting across passes,
					// so rows are stored one series after another.
					query.MoveFirst();
					while (!query.IsEOF())
					{
						//pick colors and groups for each record
						switch (chartType)
						{
							case 4:
							case 5:
								//get color  for the group
								groupKeys[j] = query.GetFieldValueString(0);
								// For types 4 and 5, the series key in column 0 names the group,
								// and column 3, the color column after the shift, is its default
								// color.
								clr = findGroupIndex(query.GetFieldValueString(0), query.GetFieldValueString(3), colorList);
								break;
							case 6:
							case 7:
								groupKeys[j] = seriesNames[group];
								clr = findGroupIndex(seriesNames[group], seriesColors[group], colorList);
								break;
						}

						labels[j] = query.GetFieldValueString(match);
						if ((chartType == 6) ||
							(chartType == 7))
							valueStrings[j] = query.GetFieldValueString(group + 1);
						else
						{
							if (seriesOption)
								valueStrings[j] = query.GetFieldValueString(match + 1);
							else
								valueStrings[j] = query.GetFieldValueString(match);
						}

						// Tracks the largest absolute value so buildChart can size the range
						// labels.
						maxValue = Math.max(maxValue, Math.abs(CUtil.StringToDouble(valueStrings[j])));
						String yToken;
						// The color token is the series color for types 6 and 7, else
						// seriesLabelOverride when set, else the row's color column.
						if ((chartType == 6) ||
							(chartType == 7))
							yToken = seriesColors[group];
						else if (!seriesLabelOverride.equals(""))
							yToken = seriesLabelOverride;
						else
							yToken = query.GetFieldValueString(match + 2);
						yToken = PathUtil.resolve(yToken, owner.tablePrefix);

						//Check for color overide
						if (yToken.equals(""))
						{
							// With no color token, pie slices take successive palette colors,
							// types 2 and 3 are blue and grouped types use their group's color.
							switch (chartType)
							{
								case 1:
									colors[j] = CUtil.GetSeriesColor(pieIndex, CUtil.parseColor(backColor, owner.tablePrefix));
									pieIndex++;
									break;
								case 2:
								case 3:
									colors[j] = Color.BLUE;
									break;
								case 4:
								case 5:
								case 6:
								case 7:
									colors[j] = clr;
									break;
							}
						}
						else
						{
							colors[j] = CUtil.parseColor(yToken, owner.tablePrefix);
						}
						j++;
						query.MoveNext();
					}
				}
				query.FreeConnection();
			}
		}
		// Also reached when queryMode is neither 2 nor 3; rowCount is then 0 and buildChart only
		// clears the plot.
		buildChart();
		return "";
	}

	/**
	 * Draws the attached chart into an ARGB bitmap the size of its layout params and writes it to
	 * fileName. Type 1 writes BMP and 4 TIFF through CUtil helpers, 2 writes JPEG and 5 PNG at
	 * quality 100, and any other type writes no file. Needs an attached view.
	 */
	public void saveImage(String fileName, int type) throws Exception
	{
		//paint to a bitmap
		File fileOut;
		Bitmap bitmap;
		try
		{
			bitmap = Bitmap.createBitmap(chartWidget.getLayoutParams().width,
				chartWidget.getLayoutParams().height,
				Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			// hide the border while drawing
			boolean restore = false;
			// Lays the view out at its current bounds before drawing it onto the off-screen
			// canvas.
			chartWidget.layout(chartWidget.getLeft(),
				chartWidget.getTop(),
				chartWidget.getRight(),
				chartWidget.getBottom());
			// A STANDARD border is switched off for the drawing and restored right after, so the
			// image has no border.
			if (borderStyle == BorderStyle.STANDARD)
			{
				restore = true;
				setBorderStyle(BorderStyle.NONE);
			}
			chartWidget.draw(c);
			if (restore)
				setBorderStyle(BorderStyle.STANDARD);
			fileOut = new File(fileName);
			switch (type)
			{
				case 1:
					CUtil.SaveBmp(bitmap, fileName, false, false);
					break;
				case 5:
					fileOut.createNewFile();
					FileOutputStream fos = new FileOutputStream(fileOut);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();
					break;
				case 2:
					fileOut.createNewFile();
					fos = new FileOutputStream(fileOut);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
					break;
				case 4:
					CUtil.SaveTiff(bitmap, fileName);
					break;
			}
		}
		catch (OutOfMemoryError e)
		{
			// Running out of memory for the bitmap is rethrown as a checked Exception carrying the
			// error text.
			throw new Exception("Out of memrory!\r\n" + e.getMessage());
		}
	}
}
