/*
 * Builds and configures form controls from one database record, and holds the state shared by
 * every control type. loadFromRecord first sets the common values: geometry for two layouts, font,
 * layer, colours, opacity, border and alignment. It then switches on the type code in column 1,
 * casts the control to the matching subclass and loads that subclass's own columns, attaching the
 * view to the layout when asked. The instance methods use that state later: they alternate the
 * background colour on a worker thread, compute insets for custom borders from a shared ItemStyle,
 * and format the value for SQL.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsoluteLayout;

/**
 * Subclasses supply the view behaviour through the abstract methods. The fields below are public
 * so that loadFromRecord and other code can set them directly.
 */
public abstract class FormControl2
{
	 /**
	  * Preconditions: c must be an instance of the subclass that matches the type code in column
	  * 1, or the cast in the switch throws ClassCastException. Its rects array must already hold
	  * two non-null BoxRects, and owner must be non-null. A type code outside 1 to 17 gets only
	  * the common properties. When attachToLayout is false no view is attached, except in case 9,
	  * which always calls attachView and passes the flag on.
	  */
	 public static final void loadFromRecord (FormControl2 c, DbCursor rec, CMyFormDlg owner, FormPage container, boolean attachToLayout,
	 		AbsoluteLayout layout, int ownerId, ItemStyle style)
	 {
	  // _L, _t, _W and _H are the design left, top, width and height from columns 2 to 5. _L2,
	  // _t2, _W2 and _H2 are the second-layout values from columns 60 to 63, read in every mode.
	  int   _type, _L, _W, _H, _t, _t2, _L2, _W2, _H2;
	  // These two holders are reused by every lookupColumnType call in the switch as output
	  // parameters, so each case copies their values out straight away.
	  IntHolder _ct = new IntHolder(0);
	  StringHolder _cl = new StringHolder("");
		
	  _type = CUtil.StringToInt(rec.get(1));
	  c.caption = rec.get(38);
	  c.owner = owner;
	  c.container = container;
	  c.ordinal = CUtil.StringToInt(rec.get(0));
	  _L = CUtil.StringToInt(rec.get(2));
	  _t = CUtil.StringToInt(rec.get(3));
	  _W = CUtil.StringToInt(rec.get(4));
	  _H = CUtil.StringToInt(rec.get(5));
	  _L2 = CUtil.StringToInt(rec.get(60));
	  _t2 = CUtil.StringToInt(rec.get(61));
	  _W2 = CUtil.StringToInt(rec.get(62));
	  _H2 = CUtil.StringToInt(rec.get(63));
	  // The rectangle is given as left, top, left plus width, top plus height. For example, L=10,
	  // t=20, W=100, H=30 gives 10, 20, 110, 50.
	  c.rects[0].set(_L, _t, _L + _W, _t + _H);
	  // Modes 1 and 2 derive the second rectangle and the second font size by scaling the design
	  // values. Mode 3 reads separately stored geometry and a font size from column 105. Any other
	  // mode leaves rects[1] unchanged and uses the design font size twice.
	  if (CDadosCarregados.layoutMode == 1 || CDadosCarregados.layoutMode == 2) {
	   // Each edge is scaled separately, so the right and bottom edges come from scaling left plus
	   // width and top plus height, not from scaling the width on its own.
	   c.rects[1].set(owner.scaleWidthValue(_L), owner.scaleHeightValue(_t), owner.scaleWidthValue(_L + _W),
	  			owner.scaleHeightValue(_t + _H));
	   c.setFont(rec.get(9), CUtil.StringToInt(rec.get(10)),
	   			owner.scaleHeightValue(CUtil.StringToInt(rec.get(10))),
	  			CUtil.StringToInt(rec.get(12)));
	  }
	  else if (CDadosCarregados.layoutMode == 3) {
	   c.rects[1].set(_L2, _t2, _L2 + _W2, _t2 + _H2);
	   c.setFont(rec.get(9), CUtil.StringToInt(rec.get(10)),
	  			CUtil.StringToInt(rec.get(105)), CUtil.StringToInt(rec.get(12)));
	  }
	  else
	   c.setFont(rec.get(9), CUtil.StringToInt(rec.get(10)),
	   			CUtil.StringToInt(rec.get(10)), CUtil.StringToInt(rec.get(12)));
	  c.layer = CUtil.StringToInt(rec.get(37));
	  // Keeps owner.topLayer at the highest layer seen across all loaded controls.
	  if (c.layer > owner.topLayer)
	   owner.topLayer = c.layer;
	  c.setEventFlags(rec.get(42));
	  c.setBackColor(rec.get(15));
	  c.setOpacity(CUtil.StringToInt(rec.get(119)));
	  // Code 1 gives STANDARD, code 2 gives CUSTOM, and anything else gives NONE.
	  c.setBorderStyle(styleFromCode(CUtil.StringToInt(rec.get(52))));
	  // The style is kept only for CUSTOM borders and may still be null. In that case
	  // measureCustomBounds and layoutCustom return without changing their outputs.
	  if (c.borderStyle == BorderStyle.CUSTOM) {
	   c.customStyle = style;
	   if (style != null)
	    style.usedAsBorder = true;
	  }
	  else
	   c.customStyle = null;
	  c.setAlignment(alignmentFromCode(CUtil.StringToInt(rec.get(13))));
	  switch (_type) 
	  	{
	  case 1:
	   {
	    FormTextField tf = (FormTextField)c;
	    // The control is visible only when column 6 is exactly 1. A value of 2 hides it like 0
	    // does.
	    tf.setVisible(CUtil.StringToInt(rec.get(6)) == 1);
	    tf.setTextFlags(CUtil.StringToInt(rec.get(106)));
	    tf.setForeColor(rec.get(11));
	    tf.setText(rec.get(27));
	    tf.setEditable(CUtil.StringToInt(rec.get(7)) != 0);
	    if (attachToLayout) tf.attachTo(layout, ownerId, owner, null);
	    break;}
	  // Edit-field case. Number settings (negatives, decimals, minimum, maximum) are read only in
	  // mode 2, and the maximum length only in mode 1. In other modes the has-flags are cleared,
	  // and allowNegative and the decimal fields keep their earlier values.
	  case 2:
	   {
	    Control ef = (Control)c;
	    ef.mode = CUtil.StringToInt(rec.get(24));
        ef.capitalize = CUtil.StringToInt(rec.get(120)) == 1;
	    if (ef.mode == 2)
	    {
	     ef.allowNegative = CUtil.StringToInt(rec.get(64)) != 0;
	     // An empty column 40 means no decimals. Any other text is parsed as the number of decimal
	     // places.
	     if (rec.get(40).equals(""))
	      ef.decimalsEnabled = false;
	     else
	     {
	      ef.decimalsEnabled = true;
	      ef.decimalPlaces = CUtil.StringToInt(rec.get(40));
	     }
	    }
	    ef.setVisible(CUtil.StringToInt(rec.get(6)) == 1);
	    // The change event (X6) is switched off while the fields are filled and restored at the
	    // end of the case, so loading the value never fires it.
	    boolean save = ef.changeEnabled;
	    ef.changeEnabled = false; //temporarily off while the values are loaded
	    ef.leftMask = rec.get(17);
	    ef.rightMask = rec.get(66);
	    ef.prefixValue = rec.get(29);
	    ef.interactive = true;
	    ef.mandatory = CUtil.StringToInt(rec.get(25)) == 1;
	    ef.needsCombine = CUtil.StringToInt(rec.get(65)) == 1;
	    // Column 7 is compared as text. "0" gives read-only, "2" gives editable with text sync,
	    // and any other value, such as "1", gives editable without sync.
	    ef.setEditable(!rec.get(7).equals("0"));
	    ef.setTextSync(rec.get(7).equals("2"));
	    if (!rec.get(20).equals("") && ef.mode == 1)
	    {
	     ef.hasMaxLength = true;
	     ef.maxLength = CUtil.StringToInt(rec.get(20));
	    }
	    else
	     ef.hasMaxLength = false;
	    if (!rec.get(21).equals("") && ef.mode == 2)
	    {
	     ef.hasMinimum = true;
	     // The minimum and maximum are parsed as doubles, unlike the integer columns around them.
	     ef.minimum = CUtil.StringToDouble(rec.get(21));
	    }
	    else
	     ef.hasMinimum = false;
	    if (!rec.get(22).equals("") && ef.mode == 2)
	    {
	     ef.hasMaximum = true;
	     ef.maximum = CUtil.StringToDouble(rec.get(22));
	    }
	    else
	     ef.hasMaximum = false;
	    ef.tableName = rec.get(31);
	    ef.rowName = rec.get(32);
	    ef.fieldName = rec.get(33);
	    // Fills _ct and _cl for this table and field pair, and they become colorIndex and link.
	    owner.lookupColumnType(ef.tableName, ef.fieldName, _ct, _cl);
	    ef.colorIndex = _ct.value;
	    ef.link = _cl.value;
	    ef.format = rec.get(34);
	    ef.unit = rec.get(35);
	    ef.setForeColor(rec.get(11));
	    ef.hint = rec.get(50);
	    ef.defaultText = rec.get(18);
	    // In mode 6 the stored default text is replaced by CDadosCarregados.autoFillValue, so this
	    // mode always goes through the data-cell block below.
	    if (ef.mode == 6) ef.defaultText = CDadosCarregados.autoFillValue;
	    // dataRow and dataCol are set before setValue and applyFormat only when an
	    // expression, a calculated value or mode 5/6 needs them; they are then reset to -1 so that
	    // attaching the view does not bind to the data cell. The real values are set again after
	    // attachTo.
	    if (!ef.defaultText.equals("") || ef.needsCombine || ef.mode == 5 || ef.mode == 6) {
	     ef.dataRow = CUtil.StringToInt(rec.get(30));
	     ef.dataCol = CUtil.StringToInt(rec.get(41));
	    }
	    // setValue runs only for a non-empty default, while applyCachedValue runs in every case.
	    if (!ef.defaultText.equals(""))
	     ef.setValue(ef.defaultText);
	    ef.applyCachedValue();
	    ef.dataRow = -1;
	    ef.dataCol = -1;
	    ef.textColor = rec.get(127);
	    ef.hintColor = rec.get(128);
	    ef.applyHintText(rec.get(104));
	    if (attachToLayout) ef.attachTo(layout, ownerId, owner, null);
	    // The real data cell is set again only after attachTo, so the attached view is not bound
	    // while it is created.
	    ef.dataRow = CUtil.StringToInt(rec.get(30));
	    ef.dataCol = CUtil.StringToInt(rec.get(41));
	    ef.changeEnabled = save;
	    break;}
	  case 3:
	   {
	    // The style in column 16 gives TOGGLE for 2 and SWITCH for 3. Any other value, including 0
	    // and 1, gives NORMAL.
	    MemoControl cb = (MemoControl)c;
	    int controlStyle = CUtil.StringToInt(rec.get(16));
	    if (controlStyle == 2) cb.controlType = MemoControl.ControlStyle.TOGGLE;
	    else if (controlStyle == 3) cb.controlType = MemoControl.ControlStyle.SWITCH;
	    else cb.controlType = MemoControl.ControlStyle.NORMAL;
	    // When column 122 is 1, sixteen explicit position values are read. Otherwise defaults are
	    // used: zero offsets, the design size for the first two groups, and the second-layout size
	    // from columns 62 and 63 for the last two.
	    if (CUtil.StringToInt(rec.get(122)) == 1)
	     cb.setInsets(true,
	    		 CUtil.StringToInt(rec.get(58)),
	    		 CUtil.StringToInt(rec.get(59)),
			     CUtil.StringToInt(rec.get(80)),
			     CUtil.StringToInt(rec.get(81)),
			     CUtil.StringToInt(rec.get(82)),
			     CUtil.StringToInt(rec.get(83)),
			     CUtil.StringToInt(rec.get(84)),
			     CUtil.StringToInt(rec.get(85)),
			     CUtil.StringToInt(rec.get(111)),
			     CUtil.StringToInt(rec.get(112)),
			     CUtil.StringToInt(rec.get(113)),
			     CUtil.StringToInt(rec.get(114)),
			     CUtil.StringToInt(rec.get(115)),
			     CUtil.StringToInt(rec.get(116)),
			     CUtil.StringToInt(rec.get(117)),
			     CUtil.StringToInt(rec.get(118)));
	    else
	     cb.setInsets(false, 0, 0, _W, _H, 0, 0, _W, _H, 0, 0, _W2, _H2, 0, 0, _W2, _H2);
	    cb.setImageMode(CUtil.StringToInt(rec.get(123)));
	    cb.setVisible(CUtil.StringToInt(rec.get(6)) == 1);
	    cb.interactive = true; 
	    cb.setForeColor(rec.get(11));
	    cb.onText = rec.get(98);
	    cb.offText = rec.get(99);
	    // The data cell is cleared before attachTo and set from columns 30 and 41 afterwards, the
	    // same order as in case 2.
	    cb.dataRow = -1;
	    cb.dataCol = -1;
	    cb.tableName = rec.get(31);
	    cb.rowName = rec.get(32);
	    cb.fieldName = rec.get(33);
	    owner.lookupColumnType(cb.tableName, cb.fieldName, _ct, _cl);
	    cb.colorIndex = _ct.value;
	    cb.link = _cl.value;
	    cb.format = rec.get(34);
	    cb.unit = rec.get(35);
	    cb.hint = rec.get(50);
	    cb.mode = (short)CUtil.StringToInt(rec.get(24));
	    cb.setEditable(CUtil.StringToInt(rec.get(7)) != 0);
	    cb.setText(rec.get(27));
	    // The last argument reads column 24 again, so it is true exactly when mode was loaded as
	    // 2.
	    cb.setImages(CUtil.StringToInt(rec.get(121)) != 0, rec.get(8),
	    		rec.get(55), CUtil.StringToInt(rec.get(24)) == 2);
	    if (attachToLayout) cb.attachTo(layout, ownerId, owner, null);
	    cb.dataRow = CUtil.StringToInt(rec.get(30));
	    cb.dataCol = CUtil.StringToInt(rec.get(41));
	    break;}
	  case 4:
	   {
	    // Radio-group case. fireOnCheck is saved, turned off while the columns are loaded, and
	    // restored at the end of the case after attachTo.
	    RadioGroupControl rb = (RadioGroupControl)c;
	    rb.setVisible(CUtil.StringToInt(rec.get(6)) == 1);
	    boolean save = rb.fireOnCheck;
	    rb.fireOnCheck = false; //temporarily turn off "fireOnCheck" to avoid firing when loading values
	    rb.sourceMode = CUtil.StringToInt(rec.get(45));
	    rb.tableMode = CUtil.StringToInt(rec.get(43));
	    rb.interactive = true;
	    // When CDadosCarregados.restrictLookups is set, a control with tableMode 1 is made
	    // unselectable. Every other combination is selectable.
	    if (CDadosCarregados.restrictLookups && rb.tableMode == 1)
	     rb.selectable = false;
	    else
	     rb.selectable = true;
	    rb.sourceQuery = rec.get(44);
	    rb.sourceTable = rec.get(51);
	    rb.tablePrefix = rec.get(97);
	    // Prefix rule, repeated in cases 6, 8, 9, 12 and 13. A blank value takes owner.tablePrefix
	    // unchanged, and the no-prefix marker gives an empty string. Any other text gets a dot
	    // appended, so "sales" becomes "sales.".
	    if (rb.tablePrefix.equals(""))
	    	rb.tablePrefix = owner.tablePrefix; //blank means use the default prefix
	    else if (rb.tablePrefix.equals(CDadosCarregados.noPrefixMarker))
	    	rb.tablePrefix = ""; //no prefix
	    else
	    	rb.tablePrefix += ".";
	    rb.setForeColor(rec.get(11));
	    rb.dataRow = -1;
	    rb.dataCol = -1;
	    rb.hint = rec.get(50);
	    rb.tableName = rec.get(31);
	    rb.fieldName = rec.get(33);
	    owner.lookupColumnType(rb.tableName, rb.fieldName, _ct, _cl);
	    rb.colorIndex = _ct.value;
	    rb.link = _cl.value;
	    rb.singleTableName = rec.get(46);
	    rb.labelColumn = rec.get(47);
	    // A blank label column becomes two apostrophes, the SQL empty-string literal, so the
	    // column expression is never empty text.
	    if (rb.labelColumn.equals(""))
	     rb.labelColumn = "''";
	    rb.valueColumn = rec.get(32);
	    rb.format = rec.get(34);
	    rb.unit = rec.get(35);
	    rb.dbVersion = rec.get(67);
	    rb.whereClause = rec.get(49);
	    rb.orderClause = rec.get(48);
	    rb.mode = (short)CUtil.StringToInt(rec.get(24));
	    rb.mandatory = CUtil.StringToInt(rec.get(25)) == 1;
	    // A column count of zero or less is raised to 1.
	    rb.columnCount = (short)CUtil.StringToInt(rec.get(102));
	    if (rb.columnCount <= 0)
	     rb.columnCount = 1;
	    rb.setEditable(CUtil.StringToInt(rec.get(7)) != 0);
	    if (attachToLayout) rb.attachTo(layout, ownerId, owner, null);
	    rb.dataRow = CUtil.StringToInt(rec.get(30));
	    rb.dataCol = CUtil.StringToInt(rec.get(41));
	    rb.fireOnCheck = save;
	    break;}
	  case 5:
	   {
	    // Button case. It loads only visibility, colour, editability and caption before attaching.
	    ButtonItem b = (ButtonItem)c;
	    b.setVisible(CUtil.StringToInt(rec.get(6)) == 1);
	    b.setForeColor(rec.get(11));
	    b.setEditable(CUtil.StringToInt(rec.get(7)) != 0);
	    b.setText(rec.get(27));
	    if (attachToLayout) b.attachTo(layout, ownerId, owner, null);
	    break;}
	  case 6:
	   {
	    // Combo case. It uses the same position rule as case 3 and the same prefix rule as case 4.
	    ComboFieldView cmb = (ComboFieldView)c;
	    if (CUtil.StringToInt(rec.get(122)) == 1)
	    	cmb.setPositions(true,
	    			CUtil.StringToInt(rec.get(58)),
	    			CUtil.StringToInt(rec.get(59)),
			     CUtil.StringToInt(rec.get(80)),
			     CUtil.StringToInt(rec.get(81)),
			     CUtil.StringToInt(rec.get(82)),
			     CUtil.StringToInt(rec.get(83)),
			     CUtil.StringToInt(rec.get(84)),
			     CUtil.StringToInt(rec.get(85)),
			     CUtil.StringToInt(rec.get(111)),
			     CUtil.StringToInt(rec.get(112)),
			     CUtil.StringToInt(rec.get(113)),
			     CUtil.StringToInt(rec.get(114)),
			     CUtil.StringToInt(rec.get(115)),
			     CUtil.StringToInt(rec.get(116)),
			     CUtil.StringToInt(rec.get(117)),
			     CUtil.StringToInt(rec.get(118)));
	    else
	    	cmb.setPositions(false, 0, 0, _W, _H, 0, 0, _W, _H, 0, 0, _W2, _H2, 0, 0, _W2, _H2);
	    cmb.setLayoutMode(CUtil.StringToInt(rec.get(123)));
	    cmb.setVisible(CUtil.StringToInt(rec.get(6)) == 1);
	    // Index 0 holds the design value and index 1 the value for the current layout. Mode 2
	    // scales the height, mode 3 reads column 124, and other modes copy the value, so 20 stays
	    // 20.
	    cmb.stateSpinnerOffsets[0] = CUtil.StringToInt(rec.get(70));
	    cmb.stateSpinnerOffsets[1] = cmb.stateSpinnerOffsets[0];
	    if (CDadosCarregados.layoutMode == 2)
	     cmb.stateSpinnerOffsets[1] = owner.scaleHeightValue(cmb.stateSpinnerOffsets[0]);
	    else if (CDadosCarregados.layoutMode == 3)
	     cmb.stateSpinnerOffsets[1] = CUtil.StringToInt(rec.get(124));
	    // Column 69 set to 1 turns on range colours. Colour 1 falls back to a fixed blue when the
	    // resolved text is empty or a negative number. Colour 2 falls back to the fore colour from
	    // column 11 when empty, and to white when negative.
	    if (CUtil.StringToInt(rec.get(69)) == 1)
	     {
		  String str = PathUtil.resolve(rec.get(74), owner.tablePrefix); //fill color #1
		  int color1 = str.equals("") || CUtil.StringToInt(str) < 0 ? Color.rgb(51, 153, 255) :
				  CUtil.parseColor(str, owner.tablePrefix);
		  str = PathUtil.resolve(rec.get(78), owner.tablePrefix); //fill color #2
		  int color2 = str.equals("") ? CUtil.parseColor(rec.get(11), owner.tablePrefix) : 
		  	CUtil.StringToInt(str) < 0 ? Color.rgb(255, 255, 255) : CUtil.parseColor(str, owner.tablePrefix);
		  // Column 120 is compared as text, so only exactly "1" sets the flag.
		  boolean both = rec.get(120).equals("1");
	      cmb.setRange(true, CUtil.parseColor(rec.get(72), owner.tablePrefix),
	    		  CUtil.parseColor(rec.get(73), owner.tablePrefix), color1, color2, both);
	     }
	    else
	     cmb.setRange(false, 0, 0, 0, 0, false);
	    // selectHook is switched off while values load and restored after attachTo and the
	    // data-cell reset at the end of the case.
	    boolean save = cmb.selectHook;
	    cmb.selectHook = false; //temporarily turn off "selectHook" to avoid firing when loading values
	    cmb.valueSource = CUtil.StringToInt(rec.get(45));
	    cmb.labelSource = CUtil.StringToInt(rec.get(43));
	    cmb.sourceQuery = rec.get(44);
	    cmb.interactive = true;
	    if (CDadosCarregados.restrictLookups && cmb.labelSource == 1)
	     cmb.selectable = false;
	    else
	     cmb.selectable = true;
	    cmb.labelTable = rec.get(51);
	    cmb.valueTable = rec.get(97);
	    if (cmb.valueTable.equals(""))
	    	cmb.valueTable = owner.tablePrefix; //blank means use the default prefix
	    else if (cmb.valueTable.equals(CDadosCarregados.noPrefixMarker))
	    	cmb.valueTable = ""; //no prefix
	    else
	    	cmb.valueTable += ".";
	    cmb.mode = CUtil.StringToInt(rec.get(24));
	    cmb.dataRow = -1;
	    cmb.dataCol = -1;
	    cmb.hint = rec.get(50);
	    cmb.tableName = rec.get(31);
	    cmb.fieldName = rec.get(33);
	    owner.lookupColumnType(cmb.tableName, cmb.fieldName, _ct, _cl);
	    cmb.colorIndex = _ct.value;
	    cmb.link = _cl.value;
	    cmb.sourceTable = rec.get(46);
	    // A blank value column gets the same two-apostrophe replacement as the label column in
	    // case 4.
	    cmb.valueColumn = rec.get(47);
	    if (cmb.valueColumn.equals(""))
	     cmb.valueColumn = "''";
	    cmb.labelColumn = rec.get(32);
	    cmb.format = rec.get(34);
	    cmb.unit = rec.get(35);
	    cmb.dbVersion = rec.get(67);
	    cmb.whereClause = rec.get(49);
	    cmb.orderClause = rec.get(48);
	    cmb.setForeColor(rec.get(11));
	    cmb.mandatory = CUtil.StringToInt(rec.get(25)) == 1;
	    cmb.setEditable(CUtil.StringToInt(rec.get(7)) != 0);
	    cmb.setImagePath(CUtil.StringToInt(rec.get(121)) != 0, rec.get(8));
	    if (attachToLayout) cmb.attachTo(layout, ownerId, owner, null);
	    cmb.dataRow = CUtil.StringToInt(rec.get(30));
	    cmb.dataCol = CUtil.StringToInt(rec.get(41));
	    cmb.selectHook = save;
	    break;}
	  case 7:
	   {
	    // Label case. Only visibility and editability are set from this record before attaching.
	    LabelControl sb = (LabelControl)c;
	    sb.setVisible(CUtil.StringToInt(rec.get(6)) == 1);
	    sb.setEditable(CUtil.StringToInt(rec.get(7)) != 0);
	    if (attachToLayout) sb.attachTo(layout, ownerId, owner, null);
	    break;}
	  case 8:
	   {
	    // List case. It follows case 6 step by step, but uses itemOffsets and changeEvents and has
	    // no position or image columns.
	    ComboBoxFieldView lv = (ComboBoxFieldView)c;
	    lv.setVisible(CUtil.StringToInt(rec.get(6)) == 1);
	    lv.itemOffsets[0] = CUtil.StringToInt(rec.get(70));
	    lv.itemOffsets[1] = lv.itemOffsets[0];
	    if (CDadosCarregados.layoutMode == 2)
	     lv.itemOffsets[1] = owner.scaleHeightValue(lv.itemOffsets[0]);
	    else if (CDadosCarregados.layoutMode == 3)
	     lv.itemOffsets[1] = CUtil.StringToInt(rec.get(124));
	    if (CUtil.StringToInt(rec.get(69)) == 1)
	     {
		  String str = PathUtil.resolve(rec.get(74), owner.tablePrefix); //fill color #1
		  int color1 = str.equals("") || CUtil.StringToInt(str) < 0 ? Color.rgb(51, 153, 255) :
				  CUtil.parseColor(str, owner.tablePrefix);
		  str = PathUtil.resolve(rec.get(78), owner.tablePrefix); //fill color #2
		  int color2 = str.equals("") ? CUtil.parseColor(rec.get(11), owner.tablePrefix) : 
		  	CUtil.StringToInt(str) < 0 ? Color.rgb(255, 255, 255) : CUtil.parseColor(str, owner.tablePrefix);
		  boolean both = rec.get(120).equals("1");
	      lv.setRange(true, CUtil.parseColor(rec.get(72), owner.tablePrefix),
	    		  CUtil.parseColor(rec.get(73), owner.tablePrefix), color1, color2, both);
	     }
	    else
	     lv.setRange(false, 0, 0, 0, 0, false);
	    // changeEvents is held off until the data cell has been set again after attachTo.
	    boolean save = lv.changeEvents;
	    lv.changeEvents = false; //temporarily turn off "changeEvents" to avoid firing when loading values
	    lv.sourceMode = CUtil.StringToInt(rec.get(45));
	    lv.dataMode = CUtil.StringToInt(rec.get(43));
	    lv.sourceExpression = rec.get(44);
	    lv.interactive = true;
	    if (CDadosCarregados.restrictLookups && lv.dataMode == 1)
	     lv.selectable = false;
	    else
	     lv.selectable = true;
	    lv.labelTable = rec.get(51);
	    lv.valueTable = rec.get(97);
	    if (lv.valueTable.equals(""))
	    	lv.valueTable = owner.tablePrefix; //blank means use the default prefix
	    else if (lv.valueTable.equals(CDadosCarregados.noPrefixMarker))
	    	lv.valueTable = ""; //no prefix
	    else
	    	lv.valueTable += ".";
	    lv.mode = (short)CUtil.StringToInt(rec.get(24));
	    lv.dataRow = -1;
	    lv.dataCol = -1;
	    lv.hint = rec.get(50);
	    lv.tableName = rec.get(31);
	    lv.fieldName = rec.get(33);
	    owner.lookupColumnType(lv.tableName, lv.fieldName, _ct, _cl);
	    lv.colorIndex = _ct.value;
	    lv.link = _cl.value;
	    lv.sourceTable = rec.get(46);
	    lv.keyColumn = rec.get(47);
	    if (lv.keyColumn.equals(""))
	     lv.keyColumn = "''";
	    lv.valueColumn = rec.get(32);
	    lv.format = rec.get(34);
	    lv.unit = rec.get(35);
	    lv.dataVersion = rec.get(67);
	    lv.whereClause = rec.get(49);
	    lv.orderClause = rec.get(48);
	    lv.setForeColor(rec.get(11));
	    lv.mandatory = CUtil.StringToInt(rec.get(25)) == 1;
	    lv.setEditable(CUtil.StringToInt(rec.get(7)) != 0);
	    if (attachToLayout) lv.attachTo(layout, ownerId, owner, null);
	    lv.dataRow = CUtil.StringToInt(rec.get(30));
	    lv.dataCol = CUtil.StringToInt(rec.get(41));
	    lv.changeEvents = save;
	    break;}
	  case 9:
	   {
	    // Table case. Unlike the other cases, the view is attached through attachView on the UI
	    // thread, and this happens even when attachToLayout is false.
	    RecordTableView tv = (RecordTableView)c;
	    tv.setVisible(CUtil.StringToInt(rec.get(6)) == 1);	 
	    tv.configureView(CUtil.StringToInt(rec.get(39)) != 0, CUtil.StringToInt(rec.get(96)),
	    		rec.get(107), CUtil.StringToInt(rec.get(108)), rec.get(109));
	    if (CUtil.StringToInt(rec.get(69)) == 1)
	     {
		  String str = PathUtil.resolve(rec.get(74), owner.tablePrefix);
		  // The default first colour here is pure blue, which differs from the default in cases 6
		  // and 8.
		  int color1 = str.equals("") || CUtil.StringToInt(str) < 0 ? Color.rgb(0, 0, 255) :
				  CUtil.parseColor(str, owner.tablePrefix);
		  str = PathUtil.resolve(rec.get(78), owner.tablePrefix);
		  int color2 = str.equals("") ? CUtil.parseColor(rec.get(11), owner.tablePrefix) : 
		  	CUtil.StringToInt(str) < 0 ? Color.rgb(255, 255, 255) :
		  		CUtil.parseColor(str, owner.tablePrefix);
		  int rowHeight = CUtil.StringToInt(rec.get(70));
		  // The second row height follows the same mode rule as the offsets in case 6: scaled in
		  // mode 2, read from column 124 in mode 3, copied otherwise.
		  int rowHeight2 = CDadosCarregados.layoutMode == 2 ? owner.scaleHeightValue(rowHeight) :
		  	CDadosCarregados.layoutMode == 3 ? CUtil.StringToInt(rec.get(124)) : rowHeight;
	      // Column 76 drives four flags. It is "greater than 1", then "2 or 4", then "3 or 5",
	      // then "4, 5 or 6". A value of 5 gives true, false, true, true. Column 75 set to 2
	      // selects MODE_MULTI, and any other value selects MODE_SINGLE.
	      tv.configure(true, CUtil.StringToInt(rec.get(76)) > 1, rowHeight, rowHeight2,
	    		  CUtil.StringToInt(rec.get(71)) == 1, CUtil.parseColor(rec.get(72), owner.tablePrefix),
	    		  CUtil.parseColor(rec.get(73), owner.tablePrefix), color1, color2, 
		    		  CUtil.StringToInt(rec.get(75)) == 2 ? RecordTableView.MODE_MULTI :
		    	    			RecordTableView.MODE_SINGLE, CUtil.StringToInt(rec.get(76)) == 2 ||
		    	    			CUtil.StringToInt(rec.get(76)) == 4,
		    	    	    	CUtil.StringToInt(rec.get(76)) == 3 ||
		    	    	    	CUtil.StringToInt(rec.get(76)) == 5,
		    	    	    	CUtil.StringToInt(rec.get(76)) == 4 ||
		    	    			CUtil.StringToInt(rec.get(76)) == 5 ||
		    	    			CUtil.StringToInt(rec.get(76)) == 6, CUtil.StringToInt(rec.get(102)));
	     }
	    else
	     tv.configure(false, false, 0, 0, false, 0, 0, 0, 0, 0, false, false, false, 0);
	    boolean save = tv.selectEventEnabled;
	    tv.selectEventEnabled = false; //temporarily turn off "selectEventEnabled" to avoid firing when loading values
	    tv.selectable = true;
	    tv.serverVersion = rec.get(67);
	    tv.orderByClause = rec.get(49);
	    tv.orderExpr = rec.get(48);
	    tv.displayMode = CUtil.StringToInt(rec.get(43));
	    tv.sqlSimpleSelect = rec.get(44);
	    tv.dataSource = rec.get(51);
	    tv.dataDb = rec.get(97);
	    if (tv.dataDb.equals(""))
	    	tv.dataDb = owner.tablePrefix; //blank means use the default prefix
	    else if (tv.dataDb.equals(CDadosCarregados.noPrefixMarker))
	    	tv.dataDb = ""; //no prefix
	    else
	    	tv.dataDb += ".";
	    tv.setForeColor(rec.get(11));
	    tv.setEditable(CUtil.StringToInt(rec.get(7)) != 0);    
	    tv.dividerMode = CUtil.StringToInt(rec.get(68)); //style of dividers to draw
	    // The divider colour is read from column 77 only when the resolved text is non-empty, not
	    // negative, and tv.hasExtra is set. Otherwise a fixed grey is used.
	    String str = PathUtil.resolve(rec.get(77), owner.tablePrefix);
	    if (!str.equals("") && CUtil.StringToInt(str) >= 0 && tv.hasExtra)
	    	tv.dividerColor = CUtil.parseColor(str, owner.tablePrefix);
	    else
	    	tv.dividerColor = Color.argb(0xFF, 180, 180, 180); //light gray
	    // The inner action captures tv and the method parameters, which Java allows only because
	    // none of them is reassigned. selectEventEnabled is restored on the next line once this
	    // call returns.
	    CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
	    	@Override
	    	public void run() {
	    		tv.attachView(layout, ownerId, owner, null, !attachToLayout);
	    	}});
	    tv.selectEventEnabled = save;
	    break;}
	  case 10:
	   {
	    // Shape case. loading stays true while the style fields are copied and is cleared before
	    // setRadius and attachTo.
	    ItemStyle sp = (ItemStyle)c;
	    sp.loading = true;
	    sp.setVisible(CUtil.StringToInt(rec.get(6)) == 1);	 
	    // Geometry is copied from the rectangle selected by owner.layoutIndex, so rects must already
	    // be set above.
	    sp.left = sp.rects[owner.layoutIndex].getX();
	    sp.top = sp.rects[owner.layoutIndex].getY();
	    sp.width = sp.rects[owner.layoutIndex].getWidth();
	    sp.height = sp.rects[owner.layoutIndex].getHeight();
	    sp.foreColor = rec.get(14);
	    sp.shape = CUtil.StringToInt(rec.get(16));
	    sp.radius = CUtil.StringToInt(rec.get(23));
	    sp.penWidth = CUtil.StringToInt(rec.get(57));
	    sp.useMinimum = CUtil.StringToInt(rec.get(86)) == 1;
	    sp.minimumSize[0] = CUtil.StringToInt(rec.get(87));
	    // Index 1 of minimumSize is the design minimum scaled by width in mode 2, read from column
	    // 88 in mode 3, or copied in other modes.
	    if (CDadosCarregados.layoutMode == 2)
	    {
	    	sp.minimumSize[1] = owner.scaleWidthValue(sp.minimumSize[0]);
	    }
	    else if (CDadosCarregados.layoutMode == 3)
	    {
	    	sp.minimumSize[1] = CUtil.StringToInt(rec.get(88));
	    }
	    else
	    {
	    	sp.minimumSize[1] = sp.minimumSize[0];
	    }
	    sp.cornerMask = rec.get(110);
	    sp.loading = false;
	    // Shape 1 sets a corner radius on both rectangles. The second radius is multiplied by
	    // owner.getElapsedTime() and rounded, so 8 multiplied by 1.5 gives 12.
	    if (sp.shape == 1)
	    {
	     sp.rects[0].setRadius(sp.radius);
	     sp.rects[1].setRadius((int)Math.round(sp.radius * owner.getElapsedTime()));
	    }
	    if (attachToLayout) sp.attachTo(layout, ownerId, owner, null);
	    break;}
	  case 11:
	   {
	    // Picture case. It uses the same position rule as case 3. Its value comes from evaluating
	    // the hint text with CalculaExpressaoStr, so hint must be assigned before setValue runs.
	    PictureItem im = (PictureItem)c;
	    if (CUtil.StringToInt(rec.get(122)) == 1)
	    	im.setPositions(true,
	    			CUtil.StringToInt(rec.get(58)),
	    			CUtil.StringToInt(rec.get(59)),
			     CUtil.StringToInt(rec.get(80)),
			     CUtil.StringToInt(rec.get(81)),
			     CUtil.StringToInt(rec.get(82)),
			     CUtil.StringToInt(rec.get(83)),
			     CUtil.StringToInt(rec.get(84)),
			     CUtil.StringToInt(rec.get(85)),
			     CUtil.StringToInt(rec.get(111)),
			     CUtil.StringToInt(rec.get(112)),
			     CUtil.StringToInt(rec.get(113)),
			     CUtil.StringToInt(rec.get(114)),
			     CUtil.StringToInt(rec.get(115)),
			     CUtil.StringToInt(rec.get(116)),
			     CUtil.StringToInt(rec.get(117)),
			     CUtil.StringToInt(rec.get(118)));
	    else
	    	im.setPositions(false, 0, 0, _W, _H, 0, 0, _W, _H, 0, 0, _W2, _H2, 0, 0, _W2, _H2);
	    im.setTextFlags(CUtil.StringToInt(rec.get(106)));
	    im.mode2 = CUtil.StringToInt(rec.get(53));
	    im.setVisible(CUtil.StringToInt(rec.get(6)) == 1);
	    im.interactive = true;
	    im.tableName = rec.get(31);
	    im.rowName = rec.get(32);
	    im.fieldName = rec.get(33);
	    owner.lookupColumnType(im.tableName, im.fieldName, _ct, _cl);
	    im.colorIndex = _ct.value;
	    im.link = _cl.value;
	    im.hint = rec.get(50);
	    im.setImageType(CUtil.StringToInt(rec.get(123)));
	    im.setEditable(CUtil.StringToInt(rec.get(7)) != 0);
	    // The base directory is column 36 after evaluation with CalculaExpressaoStr, not the raw
	    // column text.
	    im.baseDir = owner.CalculaExpressaoStr(rec.get(36), null);
	    im.setPressedPath(rec.get(55));
	    im.setValue(owner.CalculaExpressaoStr(im.hint, null));
	    im.setText(rec.get(27));
	    im.setForeColor(rec.get(11));
	    if (attachToLayout) im.attachTo(layout, ownerId, owner, null);
	    break;}
	  case 12:
	   {
	    // Chart case. It shares the lookup restriction and the prefix rule with case 4.
	    ChartControl ch = (ChartControl)c;
	    ch.chartType = CUtil.StringToInt(rec.get(16));
	    ch.setVisible(CUtil.StringToInt(rec.get(6)) == 1);
	    ch.setForeColor(rec.get(11));
	    ch.setText(rec.get(27));
	    ch.queryMode = CUtil.StringToInt(rec.get(43));
	    ch.singleColumnQuery = rec.get(44);
	    ch.interactive = true;
	    if (CDadosCarregados.restrictLookups && ch.queryMode == 1)
		     ch.selectable = false;
		    else
		     ch.selectable = true;
	    ch.sourceTable = rec.get(51);
	    ch.sourceKey = rec.get(97);
	    if (ch.sourceKey.equals(""))
	    	ch.sourceKey = owner.tablePrefix; //blank means use the default prefix
	    else if (ch.sourceKey.equals(CDadosCarregados.noPrefixMarker))
	    	ch.sourceKey = ""; //no prefix
	    else
	    	ch.sourceKey += ".";
	    ch.fromClause = rec.get(46);
	    ch.valueColumn = rec.get(47);
	    ch.secondaryColumn = rec.get(56);
	    ch.seriesColumns = rec.get(55);
	    // For chart types 6 and 7 blank columns stay empty. Every other type gets the
	    // two-apostrophe literal in each blank column.
	    if (ch.chartType != 6 && ch.chartType != 7)
	    {
	     if (ch.valueColumn.equals(""))
	      ch.valueColumn = "''";
	     if (ch.secondaryColumn.equals(""))
	      ch.secondaryColumn = "''";
	     if (ch.seriesColumns.equals(""))
	      ch.seriesColumns = "''";
	    }
	    ch.extraColumns = rec.get(32);
	    ch.queryVersion = rec.get(67);
	    ch.whereClause = rec.get(49);
	    ch.orderClause = rec.get(48);
	    ch.setChartStyle(CUtil.StringToInt(rec.get(96)));
	    ch.setEditable(CUtil.StringToInt(rec.get(7)) != 0);    
	    ch.seriesLabelOverride = rec.get(14);
	    ch.domainLabelText = rec.get(17);
	    ch.rangeLabelText = rec.get(18);
	    ch.rangeMinText = rec.get(21);
	    ch.rangeMaxText = rec.get(22);
	    ch.stepValues[0] = CUtil.StringToDouble(rec.get(70));
	    ch.stepValues[1] = ch.stepValues[0];
	    // In mode 2 the step is cast to int before scaling, so 12.7 is scaled as 12. Mode 3 reads
	    // column 124 as a double.
	    if (CDadosCarregados.layoutMode == 2)
	     ch.stepValues[1] = owner.scaleHeightValue((int)ch.stepValues[0]);
	    else if (CDadosCarregados.layoutMode == 3)
	     ch.stepValues[1] = CUtil.StringToDouble(rec.get(124));
	    ch.legendMode = CUtil.StringToInt(rec.get(68));
	    if (attachToLayout) ch.attachTo(layout, ownerId, owner, null);
	    break;}
	  case 13:
	   {
	    // Grid case. Index 0 comes from columns 90, 92, 94 and 102. In mode 2, index 1 scales
	    // those same columns. In mode 3 it reads columns 91, 93, 95 and 103. In other modes only
	    // the column-count floor is applied to index 1.
	    RecordGridControl co = (RecordGridControl)c;
	    co.gridTypes[0] = CUtil.StringToInt(rec.get(90));
	    co.gridDimensions[0].width = CUtil.StringToInt(rec.get(92));
	    co.gridDimensions[0].height = CUtil.StringToInt(rec.get(94));
	    co.columnCounts[0] = CUtil.StringToInt(rec.get(102));
	    if (co.columnCounts[0] <= 0)
	     co.columnCounts[0] = 1;
	    if (CDadosCarregados.layoutMode == 2) {
		    co.gridTypes[1] = CUtil.StringToInt(rec.get(90));
	      co.gridDimensions[1].width = owner.scaleWidthValue(CUtil.StringToInt(rec.get(92)));
	      co.gridDimensions[1].height = owner.scaleHeightValue(CUtil.StringToInt(rec.get(94)));
	      co.columnCounts[1] = co.columnCounts[0];
	     }
	    else if (CDadosCarregados.layoutMode == 3)
	     {
	      co.gridTypes[1] = CUtil.StringToInt(rec.get(91));
	      co.gridDimensions[1].width = CUtil.StringToInt(rec.get(93));
	      co.gridDimensions[1].height = CUtil.StringToInt(rec.get(95));
	      co.columnCounts[1] = CUtil.StringToInt(rec.get(103));
	     }
	    if (co.columnCounts[1] <= 0)
	     co.columnCounts[1] = 1;
	    co.setVisible(CUtil.StringToInt(rec.get(6)) == 1);	 
	    co.selectable = true;
	    co.sqlVersion = rec.get(67);
	    co.orderByClause = rec.get(49);
	    co.sortExpression = rec.get(48);
	    co.queryMode = CUtil.StringToInt(rec.get(43));
	    co.baseSql = rec.get(44);
	    co.tableNames = rec.get(51);
	    co.mainTable = rec.get(97);
	    if (co.mainTable.equals(""))
	    	co.mainTable = owner.tablePrefix; //blank means use the default prefix
	    else if (co.mainTable.equals(CDadosCarregados.noPrefixMarker))
	    	co.mainTable = ""; //no prefix
	    else
	    	co.mainTable += ".";
	    // The fore colour is stored in the field and passed to setForeColor in the same
	    // expression.
	    co.setForeColor(co.foreColor = rec.get(11));
	    co.setEditable(CUtil.StringToInt(rec.get(7)) != 0);    
	    String rgb = rec.get(74);
	    // A value of "-2" in column 74 is replaced by a fixed colour string before parsing.
	    if (rgb.equals("-2"))
	    	co.highlightColor = CUtil.parseColor("041164204", owner.tablePrefix);
	    else
	    	co.highlightColor = CUtil.parseColor(rgb, owner.tablePrefix);
	    co.displayMode = CUtil.StringToInt(rec.get(75));
	    // loadFieldMetadata runs after the query fields above are set and before the view is
	    // attached.
	    co.loadFieldMetadata();
	    if (attachToLayout) co.attachTo(layout, ownerId, owner, null);
	    break;}
	  case 14:
	   {
	    // Web-panel case. The value from column 18 is set while the data cell is -1, and the cell
	    // is bound only after attachTo.
	    WebPanel wp = (WebPanel)c;
	    wp.setVisible(CUtil.StringToInt(rec.get(6)) == 1);
	    wp.interactive = true;
	    wp.setEditable(!rec.get(7).equals("0"));
	    wp.tableName = rec.get(31);
	    wp.rowName = rec.get(32);
	    wp.fieldName = rec.get(33);
	    owner.lookupColumnType(wp.tableName, wp.fieldName, _ct, _cl);
	    wp.colorIndex = _ct.value;
	    wp.link = _cl.value;
	    wp.format = rec.get(34);
	    wp.unit = rec.get(35);
	    wp.setForeColor(rec.get(11));
	    wp.hint = rec.get(50);
	    wp.dataRow = -1;
	    wp.dataCol = -1;
	    wp.setValue(rec.get(18));
	    wp.setText(rec.get(27));
	    if (attachToLayout) wp.attachTo(layout, ownerId, owner, null);
		wp.dataRow = CUtil.StringToInt(rec.get(30));
		wp.dataCol = CUtil.StringToInt(rec.get(41));
	    break;}
	  case 15:
	   {
	    // Orientation 2 sizes by height, and any other orientation by width. A size of 0 falls
	    // back to the rectangle's matching side, so orientation 2 with rects[0] 300 high gives
	    // 300.
	    PageGroup sv = (PageGroup)c;
	    sv.orientations[0] = CUtil.StringToInt(rec.get(90)); //orientation
	    sv.sizeLimits[0] = CUtil.StringToInt(rec.get(92)); //size (width or height, based on orientation)
	    if (sv.sizeLimits[0] == 0)
	     {
	      if (sv.orientations[0] == 2)
	       sv.sizeLimits[0] = sv.rects[0].getHeight();
	      else
	       sv.sizeLimits[0] = sv.rects[0].getWidth();
	     }
	    // In modes 1 and 2 the design size is scaled along the axis chosen by the orientation.
	    // Mode 3 reads its own columns and applies the same zero fallback using rects[1].
	    if (CDadosCarregados.layoutMode == 2 || CDadosCarregados.layoutMode == 1) {
	      sv.orientations[1] = CUtil.StringToInt(rec.get(90)); //orientation
	      if (sv.orientations[1] == 2)
	    	  sv.sizeLimits[1] = owner.scaleHeightValue(sv.sizeLimits[0]);
	      else
	    	  sv.sizeLimits[1] = owner.scaleWidthValue(sv.sizeLimits[0]);
	    }
	     else if (CDadosCarregados.layoutMode == 3)
	      {
	       sv.orientations[1] = CUtil.StringToInt(rec.get(91));
	       sv.sizeLimits[1] = CUtil.StringToInt(rec.get(93));
	       if (sv.sizeLimits[1] == 0)
	        {
	         if (sv.orientations[1] == 2)
	          sv.sizeLimits[1] = sv.rects[1].getHeight();
	         else
	          sv.sizeLimits[1] = sv.rects[1].getWidth();
	        }
	      }
	    sv.setVisible(CUtil.StringToInt(rec.get(6)) == 1);	 
	    sv.interactive = true;
	    sv.setForeColor(sv.foreColor = rec.get(11));
	    sv.setEditable(CUtil.StringToInt(rec.get(7)) != 0);    
	    // loadSections runs after both size limits are known and before attaching.
	    sv.loadSections();
	    if (attachToLayout) sv.attachTo(layout, ownerId, owner, null);
	    break;}
	  case 16:
	   {
	    ChildGroup pn = (ChildGroup)c;
	    pn.setVisible(CUtil.StringToInt(rec.get(6)) == 1);
	    pn.interactive = true;
	    pn.foreColor = rec.get(11);
	    pn.indicatorColor = rec.get(74);
	    pn.selectedColor = rec.get(78);
	    pn.setForeColor(pn.foreColor);
	    pn.setEditable(CUtil.StringToInt(rec.get(7)) != 0);    
	    // Index 1 of barHeights is set only in modes 1, 2 and 3. In other modes it keeps its
	    // earlier value.
	    pn.barHeights[0] = CUtil.StringToInt(rec.get(94));
	    if (CDadosCarregados.layoutMode == 2 || CDadosCarregados.layoutMode == 1)
	     pn.barHeights[1] = owner.scaleHeightValue(CUtil.StringToInt(rec.get(94)));
	    else if (CDadosCarregados.layoutMode == 3)
	     pn.barHeights[1] = CUtil.StringToInt(rec.get(95));
	    pn.allowTouch = CUtil.StringToInt(rec.get(125)) != 0;
	    // The alignment field is assigned directly here, without going through setAlignment as the
	    // common code above does.
	    pn.alignment = alignmentFromCode(CUtil.StringToInt(rec.get(126)));
	    pn.loadPages();
	    if (attachToLayout) pn.attachTo(layout, ownerId, owner, null);
	    break;}
	  case 17:
	   {
	    // Generic case. It sets the value, the text and the two array flags from columns 129 and
	    // 130.
	    FormControl ctl = (FormControl)c;
	    ctl.setVisible(CUtil.StringToInt(rec.get(6)) == 1);
	    ctl.interactive = true; 
	    ctl.setEditable(!rec.get(7).equals("0"));
	    ctl.setForeColor(rec.get(11));
	    ctl.setValue(rec.get(18));
	    ctl.setText(rec.get(27));
	    ctl.arrayFixed = CUtil.StringToInt(rec.get(129)) == 1;
	    ctl.arrayGroupBy = CUtil.StringToInt(rec.get(130)) == 1;
	    if (attachToLayout) ctl.attachTo(layout, ownerId, owner, null);
	    break;}
	 }
	}
	 /**
	  * Maps the border code from column 52. Any code other than 1 or 2, including 0 or a negative,
	  * returns NONE.
	  */
	 public static BorderStyle styleFromCode(int code)
	 {
	  if (code == 1)
	   return BorderStyle.STANDARD;
	  if (code == 2)
	   return BorderStyle.CUSTOM;
	  return BorderStyle.NONE;
	 }
	 /**
	  * Codes 1 to 9 return the constant whose position in Alignment equals the code. Any other
	  * code returns UNDEFINED.
	  */
	 public static Alignment alignmentFromCode(int code)
	 {
	  if (code == 1)
	   return Alignment.CENTER_LEFT;
	  if (code == 2)
	   return Alignment.CENTER;
	  if (code == 3)
	   return Alignment.CENTER_RIGHT;
	  if (code == 4)
	   return Alignment.TOP_LEFT;
	  if (code == 5)
	   return Alignment.TOP_CENTER;
	  if (code == 6)
	   return Alignment.TOP_RIGHT;
	  if (code == 7)
	   return Alignment.BOTTOM_LEFT;
	  if (code == 8)
	   return Alignment.BOTTOM_CENTER;
	  if (code == 9)
	   return Alignment.BOTTOM_RIGHT;
	  return Alignment.UNDEFINED;
	 }
	 
	 public CMyFormDlg owner;
	 public FormPage container;
	 /**
	  * Index 0 is the design rectangle and index 1 is the rectangle for the current layout.
	  * owner.layoutIndex chooses between them in measureCustomBounds, layoutCustom and the shape
	  * case.
	  */
	 public BoxRect rects[];
	 /**
	  * The view is shown only on layer 0 or on owner.activeLayer.
	  */
	 public int layer;
	 public int ordinal;
	 public boolean visible = true;
	 public String caption;
	 public String fontName, tooltip = "";
	 public Alignment anchorPosition;
	 public boolean enabled = true;
	 protected BorderStyle borderStyle = BorderStyle.NONE;
	 public ItemStyle customStyle = null; //may be shared between two or more controls, for custom borders
	 /**
	  * Uses the same indexing as rects: the design size first, then the size for the current
	  * layout.
	  */
	 public int[] fontSizes = new int[2];
	 public int fontStyle;
	 /**
	  * A repeatCount of -1 means the loop runs until stopped. repeatDelay is the pause passed to
	  * CUtil.Sleep between colour swaps.
	  */
	 public int repeatCount, repeatDelay;
	 public String backColor = "255255255", foreColor = "000000000";
	 public int opacity = 100; //percent, 0 to 100
	 /**
	  * The caller sets stopped and restartRequested, and the worker loop reads them. running stays
	  * true while the loop thread is inside runRepeatLoop.
	  */
	 public boolean stopped;
	 /**
	  * Holds the two colour strings that the repeat loop alternates between.
	  */
	 public String[] texts = new String[2];
	 public boolean running = false;
	 public boolean restartRequested;
	 /**
	  * getSqlValue treats mode 2 as numeric and any other mode as text.
	  */
	 public int mode = 1;
	 public boolean mandatory = false;
	 public int typeCode = 0;
	 public boolean interactive = true;
	 public boolean selectable = true;
	 public boolean shadow = false;
	 public boolean italic = false;
	 protected String shownText = "";
	 protected String tag = "";
	 public int viewId = -1;
	 public String hint = "";
	 /**
	  * A value of -1 leaves the control unbound. loadFromRecord uses it to keep views from binding
	  * while they are attached.
	  */
	 public int dataRow = -1, dataCol = -1;
	 public String unit = "";
	 public String format = "";
	 public String link = "";
	 public int colorIndex = -1;
	 public String fieldName = "";
	 public String rowName = "";
	 public String tableName = "";
	
	 /**
	  * Stores the font face, both font sizes and the font style, then redraws; size1 is the design
	  * value and size2 is the value for the current layout.
	  */
	 public final void setFont (String s, int size1, int size2, int style)
	 {
	  fontName = s;
	  fontSizes[0] = size1;
	  fontSizes[1] = size2;
	  this.fontStyle = style;
	  // refresh runs only after all four font values are stored, so the redraw sees a consistent
	  // font.
	  refresh();
	 }
	 
	   /**
	    * Runs on its own thread, started by startCycling, and swaps the background colour between
	    * texts[0] and texts[1] every repeatDelay milliseconds until stopped is set or repeatCount
	    * swaps have been made. Each colour change is posted to the UI handler because the view may
	    * only be touched from the UI thread.
	    */
	   private final void runRepeatLoop() {
		   // startCycling reads this flag to decide between resetting the running loop and
		   // starting a new thread.
		   running = true;
		   // Saved before the first swap so the colour can be put back through setBackColor when the
		   // loop ends.
		   final String original = backColor;
		   restartRequested = false;
		   // The index is kept in a holder because the inner action can capture only effectively
		   // final locals, and the loop must still change it.
		   final IntHolder index = new IntHolder(0);
		   int count = 0;
		   while (!stopped) {
			   //alternate between the two colours:
			   CUtil.runOnUiThread(false, owner.uiHandler, new UiAction() {
				   @Override
				   public void run() {
					   setBackColor(texts[index.value]);
				   }
			   });
			   // With repeatCount 3, the loop posts texts[0], texts[1] and texts[0]. The count
			   // then reaches 3, the loop breaks, and the original colour is posted back.
			   count++;
			   CUtil.Sleep(repeatDelay);
			   // A restart resets only the count, so the alternation carries on from the current
			   // colour index.
			   if (restartRequested) {
				   restartRequested = false;
				   count = 0;
			   }
			   if (repeatCount > 0 && count >= repeatCount)
				   break;
			   // Moves the index to the other colour: 0 becomes 1, and 1 wraps back to 0.
			   if (++index.value > 1)
				   index.value = 0;
		   }
		   //restore the saved colour, as we're done with the repeat loop:
		   CUtil.runOnUiThread(false, owner.uiHandler, new UiAction() {
			   @Override
			   public void run() {
				   setBackColor(original);
			   }
		   });
		   // running is cleared only after the restore has been posted, so a new start during the
		   // restore still takes the restart path.
		   running = false;
	   }
	 public final void setOpacity (int opacity)
	 {
	  // Opacity is a percent, divided by 100 for the view alpha, so 50 gives 0.5. With no view
	  // yet, the value is only stored.
	  this.opacity = opacity;
	  View view = getView();
	  if (view != null)
	   view.setAlpha(this.opacity / 100.0F);
	 }
	 /**
	  * Passing show as false only sets stopped, and the loop ends after its current sleep. A times
	  * value of zero or less means the colours alternate until stopped. Calling this while the
	  * loop is running updates the colours and delay in place and restarts the count.
	  */
	 public final void startCycling (boolean show, String s1, String s2, int freq, int times)
	 {
		 if (show) {
			texts[0] = s1;
			texts[1] = s2;
			repeatDelay = freq;
			repeatCount = times;
			if (repeatCount <= 0)
				repeatCount = -1; //forever
			stopped = false;
			if (running)
				restartRequested = true; //will cause loop to be reset
			else {
				// A new thread is started only when no loop is running, so the control has at most
				// one cycling thread at a time.
				Thread th = new Thread(new Runnable() {
					   @Override
					   public void run () {
						   runRepeatLoop();
					   }});
				th.start();
			}
		 }
		 else {
			stopped = true;
		 }
	 }
	 public final int getOpacity()
	 {
	  return opacity;
	 }
	 public final void setVisible (boolean setting)
	 {
	  visible = setting;
	  // The view is shown only when visible is set and the layer is 0 or the active one. For
	  // example, layer 3 with active layer 2 stays hidden.
	  if (setting && (layer == owner.activeLayer || layer == 0)) setViewShown(true);
	  else setViewShown(false);
	 }
	 /**
	  * Gives the left and top insets for the fill of a custom-bordered control in owner
	  * coordinates, based on the rectangle for owner.layoutIndex. It does nothing unless the border
	  * is CUSTOM and a style is present.
	  */
	 public final void measureCustomBounds (IntHolder _L, IntHolder _t)
	 {
	  // Called to determine fill size for the custom-bordered control.
	  
	  int index;
	  
	  // Shape 4 centres a square in the longer side and insets along the circle. For example, with
	  // width 200, height 100 and scaled radius 10: extra=50, m=40, offset=10+(int)(40-28.28)=21.
	  // That gives left 71 and top 21, then 72 and 22 after the increments.
	  if (borderStyle != BorderStyle.CUSTOM)
	   return;
	  if (customStyle == null)
	   return;
	  index = owner.layoutIndex;
	  if (customStyle.shape == 4) {
	   int offset = 0;
	   if (owner.convertCoordinates(rects[index].getWidth(), 1) > owner.convertCoordinates(rects[index].getHeight(), 2)) {
		int extra = (owner.convertCoordinates(rects[index].getWidth(), 1) -
				owner.convertCoordinates(rects[index].getHeight(), 2)) / 2;
		// Half the height is found by integer division before the radius is subtracted, and the
		// result is widened to double.
		double m = owner.convertCoordinates(rects[index].getHeight(), 2) / 2 -
			owner.scaleColumnX(customStyle.radius);
		if (m > 0.0)
			offset = owner.scaleColumnX(customStyle.radius) + (int)(m - Math.sqrt(m * m / 2.0));
		_L.value = extra + offset;
		_t.value = offset;
	   }
	   else {
		int extra = (owner.convertCoordinates(rects[index].getHeight(), 2) - 
				owner.convertCoordinates(rects[index].getWidth(), 1)) / 2;
		double m = owner.convertCoordinates(rects[index].getWidth(), 1) / 2 - 
			owner.scaleColumnX(customStyle.radius);
		if (m > 0.0)
			offset = owner.scaleColumnX(customStyle.radius) + (int)(m - Math.sqrt(m * m / 2.0));
		_L.value = offset;
		_t.value = extra + offset;
	   }
	   _L.value++;
	   _t.value++;
	   // An inset whose double exceeds its side is capped at half the side, so width 30 with left
	   // 20 gives 15.
	   if (_L.value > 0 && _L.value * 2 > owner.convertCoordinates(rects[index].getWidth(), 1))
	     _L.value = owner.convertCoordinates(rects[index].getWidth(), 1) / 2;
	   if (_t.value > 0 && _t.value * 2 > owner.convertCoordinates(rects[index].getHeight(), 2))
	     _t.value = owner.convertCoordinates(rects[index].getHeight(), 2) / 2;
	  }
	  else {
	   // For other shapes both insets start at the scaled radius. When useMinimum is set, only the
	   // left inset is raised to the scaled minimumSize for the current layout.
	   _L.value = owner.scaleColumnX(customStyle.radius);
	   if (customStyle.useMinimum)
		    _L.value = Math.max(_L.value, owner.scaleColumnX(customStyle.minimumSize[index]));
	   _t.value = owner.scaleColumnX(customStyle.radius);
	   if (_L.value > 0 && _L.value * 2 > owner.convertCoordinates(rects[index].getWidth(), 1))
	     _L.value = owner.convertCoordinates(rects[index].getWidth(), 1) / 2;
	   if (_t.value > 0 && _t.value * 2 > owner.convertCoordinates(rects[index].getHeight(), 2))
	     _t.value = owner.convertCoordinates(rects[index].getHeight(), 2) / 2;
	  }
	 }
	 /**
	  * singleState only ever clears interactive. State 1 always clears selectable and sets the
	  * italic and shadow flags from the two style bits. State 3 does the same only when
	  * getItemCount() is 0 or less. No branch sets selectable back to true.
	  */
	 public final void applyState (boolean singleState, int state, int styleBit1, int styleBit2)
	 {
	  if (singleState)
	   interactive = false;
	  if (state == 1) {
	   selectable = false;
	   italic = (styleBit1 == 1);
	   shadow = (styleBit2 == 1);
	  }
	  else if (state == 3 && getItemCount() <= 0) {
	   selectable = false;
	   italic = (styleBit1 == 1);
	   shadow = (styleBit2 == 1);
	  }
	 }
	 /**
	  * Gives the four insets for a custom border in owner coordinates. It returns without change
	  * unless the border is CUSTOM with a style present.
	  */
	 public final void layoutCustom(IntHolder _l, IntHolder _t, IntHolder _r, IntHolder _bt)
	 {
	  int index;
	  
	  if (borderStyle != BorderStyle.CUSTOM)
	   return;
	  if (customStyle == null)
	   return;
	  index = owner.layoutIndex;
	  // For shape 2 with a mask other than "1111", each '1' among the first four characters sets
	  // that side to the scaled radius. Sides that are not '1' keep the values the caller passed
	  // in. The mask must have at least four characters.
	  if (customStyle.shape == 2 && !customStyle.cornerMask.equals("1111")) {
	   int horz = owner.scaleColumnX(customStyle.radius);
	   int vert = owner.scaleColumnX(customStyle.radius);
	   //each mask character enables one side: left, top, right, bottom
	   if (customStyle.cornerMask.charAt(0) == '1')
	    _l.value = horz;
	   if (customStyle.cornerMask.charAt(1) == '1')
	    _t.value = vert;
	   if (customStyle.cornerMask.charAt(2) == '1')
	    _r.value = horz;
	   if (customStyle.cornerMask.charAt(3) == '1')
	    _bt.value = vert;
	   //shrink opposite sides until they fit within the control
	   if (horz > 0) {
	    // Both sides are shrunk together, one unit per pass, until they fit. With mask "1010",
	    // radius 20 and width 30, the loop goes 20+20, then 19+19, down to 15+15.
	    while (_l.value + _r.value > owner.convertCoordinates(rects[index].getWidth(), 1)) {
	     if (_l.value <= 0 && _r.value <= 0)
	      break;
	     if (_l.value > 0)
	      --_l.value;
	     if (_r.value > 0)
	      --_r.value;
	    }
	   }
	   if (vert > 0) {
	    while (_t.value + _bt.value > owner.convertCoordinates(rects[index].getHeight(), 2)) {
	     if (_t.value <= 0 && _bt.value <= 0)
	      break;
	     if (_t.value > 0)
	      --_t.value;
	     if (_bt.value > 0)
	      --_bt.value;
	    }
	   }
	  }
	  else {
	   // Every other case, including the mask "1111", uses measureCustomBounds and mirrors left to
	   // right and top to bottom.
	   measureCustomBounds(_l, _t);
	   _r.value = _l.value;
	   _bt.value = _t.value;
	  }
	 }
	 /**
	  * Subclasses implement these for their own view. loadFromRecord and the methods above rely on
	  * setViewShown, getView, refresh, getItemCount, getValue, setBackColor and attachTo.
	  */
	 public abstract void setHeight (int size);
	 public abstract void setAlignment (Alignment alignment);
	 public abstract void setForeColor (String caption);
	 public abstract void setValue (String s);
	 public abstract void setX (int size);
	 public abstract void setWidth (int angle);
	 public abstract void setY (int index);
	 public abstract void refresh();
	 public abstract void setViewShown (boolean setting);
	 public abstract void setEventFlags (String hint);
	 public abstract boolean attachTo (AbsoluteLayout layout, int index, Context context, View parent);
	 public abstract boolean detach();
	 public abstract String getShownText();
	 public abstract int getItemCount();
	 public abstract int getHeight();
	 public abstract View getView();
	 public abstract String getValue();
	 public abstract int getWidth();
	 public abstract int getY();
	 public abstract int getX();
	 public abstract void requestFocus();
	 public abstract void setBackColor(String value);
	 public abstract void setBorderStyle (BorderStyle style);
	 public abstract void setText (String field);
	 public abstract void setEditable (boolean setting);
	 public abstract void reset();
	 /**
	  * Apostrophes are always doubled. Mode 2 is never quoted and turns an empty value into "0".
	  * Other modes are quoted only when asString is true, so O'Neil becomes 'O''Neil'.
	  */
	 public final String getSqlValue (boolean asString) { //true to get the value in apostrophes
		String result = getValue().replace("'", "''");
		if (mode != 2) {
			if (asString)
				result = "'" + result + "'";
		}
		else if (result.equals(""))
			result = "0";
		return result;
	 }
	
	public static enum Alignment {UNDEFINED, CENTER_LEFT, CENTER, CENTER_RIGHT, TOP_LEFT, TOP_CENTER,
		TOP_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT};
	/**
	 * NONE is the initial border style, and only CUSTOM makes loadFromRecord keep the ItemStyle.
	 */
	public static enum BorderStyle {NONE, STANDARD, CUSTOM};
}
