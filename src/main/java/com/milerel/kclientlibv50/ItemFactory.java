package com.milerel.kclientlibv50;

import d.a.g.j;
import d.a.i.b_2;
import d.a.i.r;

//================================================================
//
// ITEM FACTORY class
//  
//  Creates RecordItem instances for the given field definitions
//================================================================

class ItemFactory extends b_2 {
	//Variables
	FieldSpec[] fieldDefs = null;
	
	//Main constructor method
	public ItemFactory(int viewWidth, int viewHeight, FieldSpec[] fieldDefs) {
		super(viewWidth, viewHeight);
		this.fieldDefs = fieldDefs;
	}
	
	//item class
	@Override
	public Class<? extends j> a() {
		// Must agree with the type that b returns.
		return RecordItem.class;
	}
	
	//create item
	@Override
	public j b(r record) {
		return new RecordItem(record, fieldDefs);
	}
}
