package com.milerel.kclientlibv50;

import com.androidplot.ui.SeriesRenderer;
import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.XYPlot;

//================================================================
//
// ITEM FACTORY class
//  
//  Creates RecordItem instances for the given field definitions
//================================================================

class ItemFactory extends BarFormatter {
	//Variables
	FieldSpec[] fieldDefs = null;
	
	//Main constructor method
	public ItemFactory(int viewWidth, int viewHeight, FieldSpec[] fieldDefs) {
		super(viewWidth, viewHeight);
		this.fieldDefs = fieldDefs;
	}
	
	//item class
	@Override
	public Class<? extends SeriesRenderer> getRendererClass() {
		// Must agree with the type that getRendererInstance returns.
		return RecordItem.class;
	}
	
	//create item
	@Override
	public SeriesRenderer getRendererInstance(XYPlot record) {
		return new RecordItem(record, fieldDefs);
	}
}
