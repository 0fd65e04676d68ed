/*
 * A form control that shows a single-choice list and keeps its options in the parallel arrays
 * optionLabels and optionValues. loadOptions fills them from the form's fixed answers, from a
 * query on a table, or from an SQL expression. A shadow control can instead copy them from the
 * control with the same ordinal on a page of its parent. attachTo builds or adopts an
 * OptionListView, reapplies the stored properties and the layout rect chosen by owner.layoutIndex,
 * and installs focus and gesture listeners whose taps reach selectItem and fire form events.
 * detach saves the value in tag and drops the view. selectedIndex is the shared state behind
 * getValue and getShownText, and view changes are posted through owner.uiHandler.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ListView;

import java.util.concurrent.atomic.AtomicInteger;

public class ComboBoxFieldView extends FormControl2 {

	int optionCount=0;
	/**
	 * Index i holds the value for label i in optionLabels; getValue returns the entry at
	 * selectedIndex.
	 */
	String[] optionValues=null;
	String[] optionLabels=null;
	/**
	 * Modes 2 and 3 read fixed answers from the MFPGR table; when combined with a query, mode 2
	 * places them before the query rows and mode 3 after.
	 */
	int sourceMode=0;
	/**
	 * Mode 2 queries sourceTable through keyColumn and valueColumn with whereClause and
	 * orderClause; mode 3 runs sourceExpression; any other mode uses only the fixed answers.
	 */
	int dataMode=0;
	String labelTable="";
	String valueTable="";
	String valueColumn="";
	String keyColumn="";
	/**
	 * "2.4" builds the where and order clauses with buildClause; any other value uses evaluateSql.
	 */
	String dataVersion="";
	String whereClause="";
	String orderClause="";
	String sourceTable="";
	String sourceExpression="";
	Typeface typeface;
	/**
	 * -1 means no selection; otherwise it is an index into the option arrays.
	 */
	int selectedIndex=-1;
	int displayFlags;
	int backgroundColor=0;
	/**
	 * Selection changes whose item callback is still to come; while positive, selectItem consumes
	 * one instead of dispatching the X6 change event. The list calls back only for the user's
	 * choices, so a load or a set value counts none.
	 */
	AtomicInteger pendingChanges=new AtomicInteger(0);
	boolean allowEmpty=false;
	int maxLength=0;
	int minLength=0;
	int scale=0;
	int fontSizeIndex=0;
	/**
	 * Two layout rectangles indexed by owner.layoutIndex, so only 0 and 1 are valid indices.
	 */
	int []itemOffsets=new int[2];
	boolean hideEmpty=false;
	/**
	 * All switches start on; setEventFlags clears them and turns on only those it names.
	 */
	boolean selectOnTap=true;
	boolean focusGainEvents=true;
	boolean focusLossEvents=true;
	boolean changeEvents=true;
	boolean doubleTapEnabled=true;
	boolean longPressEnabled=true;
	public OptionListView listView;
	OptionListAdapter optionAdapter;

	/**
	 * Creates the control without a view; attachTo must create one before setViewId, which
	 * dereferences listView.
	 */
	public ComboBoxFieldView() {
		listView=null;
		optionAdapter=null;
		typeCode=8;
		layer=0;
		rects=new BoxRect[2];
		rects[0]=new BoxRect(); rects[1]=new BoxRect();
		itemOffsets[0]=0; itemOffsets[1]=0;
		caption="";
	}

	/**
	 * selectedIndex changes at once on the calling thread, but the list selection, the variable
	 * update and the adapter refresh happen only when a view exists, and then on the UI handler.
	 */
	private void selectOption(final int index) {
		selectedIndex=index;
		if (listView!=null)
			CUtil.runOnUiThread(true,owner.uiHandler,new UiAction() {
				@Override
				public void run() {
					listView.setSelection(index);
					notifyVariables(true);
					if (optionAdapter!=null)
						optionAdapter.notifyDataSetChanged();
				}
			});
	}

	@Override
	public void setHeight(int v) {
		// In layout 1 with global layoutMode 2 the value is scaled before it is stored, so the
		// rect holds scaled units; heights and y are converted with axis argument 2, widths and x
		// with 1.
		if ((owner.layoutIndex==1) && (CDadosCarregados.layoutMode==2))
			v=owner.scaleHeightValue(v);
		rects[owner.layoutIndex].setHeight(v);
		// The field is read once into a local so that the null check and the use both see the same
		// view.
		ListView l=listView;
		if (l==null)
			return;
		AbsoluteLayout.LayoutParams lp=(AbsoluteLayout.LayoutParams)l.getLayoutParams();
		lp.height=owner.convertCoordinates(v,2);
		l.setLayoutParams(lp);
	}

	@Override
	public void setAlignment(Alignment v) {
		// Only stored; the list view is not changed.
		anchorPosition=v;
	}

	@Override
	public void setForeColor(String v) {
		foreColor=v;
		ListView l=listView;
		if (l==null)
			return;
		if (optionAdapter!=null)
			optionAdapter.notifyDataSetChanged();
	}

	/**
	 * Keeps v in tag for a later attach, then selects the first option whose value equals v; when
	 * nothing matches, the previous selection stays.
	 */
	@Override
	public void setValue(String v) {
		tag=v;
		for (int i=0; i<optionCount; i++)
			if (optionValues[i].equals(v)) {
				selectOption(i);
				return;
			}
	}

	@Override
	public void setWidth(int v) {
		if ((owner.layoutIndex==1) && (CDadosCarregados.layoutMode==2))
			v=owner.scaleWidthValue(v);
		rects[owner.layoutIndex].setWidth(v);
		ListView l=listView;
		if (l==null)
			return;
		AbsoluteLayout.LayoutParams lp=(AbsoluteLayout.LayoutParams)l.getLayoutParams();
		lp.width=owner.convertCoordinates(v,1);
		l.setLayoutParams(lp);
	}

	@Override
	public void setX(int v) {
		if ((owner.layoutIndex==1) && (CDadosCarregados.layoutMode==2))
			v=owner.scaleWidthValue(v);
		rects[owner.layoutIndex].setX(v);
		ListView l=listView;
		if (l==null)
			return;
		AbsoluteLayout.LayoutParams lp=(AbsoluteLayout.LayoutParams)l.getLayoutParams();
		lp.x=owner.convertCoordinates(v,1);
		l.setLayoutParams(lp);
	}

	@Override
	public void setY(int v) {
		if ((owner.layoutIndex==1) && (CDadosCarregados.layoutMode==2))
			v=owner.scaleHeightValue(v);
		rects[owner.layoutIndex].setY(v);
		ListView l=listView;
		if (l==null)
			return;
		AbsoluteLayout.LayoutParams lp=(AbsoluteLayout.LayoutParams)l.getLayoutParams();
		lp.y=owner.convertCoordinates(v,2);
		l.setLayoutParams(lp);
	}

	@Override
	public void refresh() {
		// Example: fontStyle 4 sets both bits, giving displayFlags 3; fontStyle 5 sets only bit 1,
		// and 3 sets only bit 2.
		displayFlags=0;
		if ((fontStyle==1) || (fontStyle==4) || (fontStyle==5) || (fontStyle==6))
			displayFlags|=1;
		if ((fontStyle==3) || (fontStyle==4) || (fontStyle==6) || (fontStyle==7))
			displayFlags|=2;
		typeface=CUtil.CreateTypeface(fontName,fontStyle,owner.tablePrefix);
	}

	@Override
	public void setViewShown(boolean enabled) {
		ListView l=listView;
		if (l==null)
			return;
		// INVISIBLE keeps the view's space in the layout; the focus chain is then rebuilt because
		// the set of focusable controls changed.
		l.setVisibility(enabled?View.VISIBLE:View.INVISIBLE);
		container.linkFocusOrder();
	}

	void clearAdapter() {
		// Without a view nothing is posted, so optionAdapter keeps its previous value.
		if (listView!=null)
			CUtil.runOnUiThread(true,owner.uiHandler,new UiAction() {
				@Override
				public void run() {
					optionAdapter=null;
					listView.setAdapter(null);
				}
			});
	}

	int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Here c records whether the row changed. Example: a tap with key "X1" on a new row, with no
	 * pending changes, calls runEventThen with "X6" and "X1" and sends no separate X1. A tap on
	 * the already selected row sends only X1. An empty key with a change sends only X6.
	 */
	void selectItem(int position,String key) {
		boolean c=(selectedIndex!=position);
		boolean notified=false;
		selectedIndex=position;
		if (optionAdapter!=null)
			optionAdapter.notifyDataSetChanged();
		notifyVariables(true);
		if (changeEvents && c) {
			if ((pendingChanges.get()<=0)) {
				ActionDialog ad=new ActionDialog(new Handler(),owner);
				if (key.equals(""))
					ad.runEvent(owner.formId,ordinal,"X6");
				else {
					ad.runEventThen(owner.formId,ordinal,"X6",key);
					notified=true;
				}
			} else
				pendingChanges.decrementAndGet();
		}
		if (!notified && !key.equals("")) {
			ActionDialog ad=new ActionDialog(new Handler(),owner);
			ad.runEvent(owner.formId,ordinal,key);
		}
	}

	/**
	 * Returns "" on success or an error text. The selection and count are reset first, so a failed
	 * load leaves no options counted.
	 */
	String loadOptions() {
		int i;
		clearAdapter();
		selectedIndex=-1;
		optionCount=0;
		if (shadow && restoreCachedOptions())
			return "";
		// The error state starts clear, and the project variables for the table prefix are loaded
		// so the clause helpers can resolve them.
		TempVars tempVars=new TempVars();
		ErrorState errorState=new ErrorState();
		tempVars.errorState=errorState;
		errorState.status=0;
		errorState.code=0;
		errorState.message="";
		errorState.details="";
		String s;
		tempVars.subProjectPrefix=s=owner.tablePrefix;
		VariableList vl=new VariableList(null);
		StringVariableList vill=new StringVariableList(null);
		CDadosCarregados.loadProjectVariables(s,vl,vill);
		tempVars.variaveisProject=vl.value;
		tempVars.variaveisStringProject=vill.values;
		DbCursor cursor=new DbCursor(CDadosCarregados.database);
		DbConnection dbCon=new DbConnection();
		DialogHelper _dh=new DialogHelper(owner);
		if ((sourceMode==2) || (sourceMode==3)) {
			// The fixed answers of this form and control come in PGRPOS order; readOptions takes
			// column 0 as the value and column 1 as the label.
			String q="Select PGRRSP, PGRSCR, PGRPOS From "+owner.tablePrefix+"MFPGR Where PGRIDJ = "+owner.formId+" And PGRIDC = "+
				CUtil.intToString(ordinal)+" Order By PGRPOS";
			if (!cursor.open(q)) {
				cursor.close();
				clearAdapter();
				return "Error reading possible answers from the Data Base!\r\n"+cursor.lastError;
			}
			// For now the count covers only the fixed answers; query rows are added to it further
			// down.
			optionCount=cursor.getRowCount();
		}

		if ((dataMode!=2) && (dataMode!=3)) {
			if ((sourceMode==2) || (sourceMode==3)) {
				// With zero rows the arrays are not reallocated, and readOptions writes nothing
				// because the cursor is empty.
				if (optionCount>0) {
					optionValues=new String[optionCount];
					optionLabels=new String[optionCount];
				}
				readOptions(cursor,new IntHolder(0));
			}
		} else {
			if (dataMode==2) {
				// Mode 2 connects by table prefix and sourceTable, mode 3 by valueTable and
				// labelTable; each failure closes the cursor and returns the connection error.
				if (!dbCon.connect(owner.tablePrefix,"",sourceTable,true)) {
					cursor.close();
					clearAdapter();
					return "Error reading the tables from the Data Base!\r\n"+dbCon.lastError;
				}
			} else {
				if (!dbCon.connect(valueTable,labelTable,"",true)) {
					cursor.close();
					clearAdapter();
					return "Error reading the tables from the Data Base!\r\n"+dbCon.lastError;
				}
			}

			String q;
			boolean b;
			if (dataMode==2) {
				// b records whether a second column is selected. The first column always becomes
				// the label, and the second, when present, the value.
				b=!valueColumn.equals("");
				// The identifiers are double-quoted when the connection asks for it, while the
				// table prefix stays outside the quotes.
				if (dbCon.quoteIdentifiers)
					if (b)
						q="Select \""+keyColumn+"\", \""+valueColumn+"\"";
					else
						q="Select \""+keyColumn+"\"";
				else {
					if (b)
						q="Select "+keyColumn+", "+valueColumn;
					else
						q="Select "+keyColumn;
				}
				if (dbCon.quoteIdentifiers)
					q+=" From "+dbCon.tablePrefix+"\""+sourceTable+"\"";
				else
					q+=" From "+dbCon.tablePrefix+sourceTable;
				if (dbCon.useNoLock)
					q+=" WITH (nolock)";
				StringHolder h=new StringHolder("");
				// Both buildClause calls share holder h, which can rewrite the query, so q is read
				// back afterward. The order clause is built first but appended last, giving
				// Select…From…Where…Order By.
				if (dataVersion.equals("2.4")) {
					h.value=q;
					String s1=_dh.buildClause(orderClause,h,dbCon.quoteIdentifiers,dbCon.useNoLock,dbCon.tablePrefix,tempVars);
					String s2=_dh.buildClause(whereClause,h,dbCon.quoteIdentifiers,dbCon.useNoLock,dbCon.tablePrefix,tempVars);
					q=h.value;
					if (!s2.equals("")) {
						String s5=s2.trim();
						// the condition may already carry its own ORDER BY or GROUP BY
						if ((CUtil.Left(s5,8).equalsIgnoreCase("ORDER BY")) || (CUtil.Left(s5,8).equalsIgnoreCase("GROUP BY")) ||
								(CUtil.Left(s5,9).equalsIgnoreCase("ORDER  BY")) || (CUtil.Left(s5,9).equalsIgnoreCase("GROUP  BY")))
							q+=" "+s5;
						else
							q+=" Where "+s5;
					}
					if (!s1.equals(""))
						q+=" Order By "+s1.trim();
				} else {
					// The where clause is evaluated with the holder, so it too can amend q; the
					// order clause is evaluated without the holder and with fixed quoting
					// arguments.
					if (!whereClause.equals("")) {
						h.value=q;
						String s5=_dh.evaluateSql(whereClause,tempVars,1,1,h,dbCon.quoteIdentifiers,dbCon.useNoLock,dbCon.tablePrefix,null,0,null,0);
						q=h.value;
						if (!s5.equals(""))
							q+=" Where "+s5;
					}
					if (!orderClause.equals("")) {
						String s5=_dh.evaluateSql(orderClause,tempVars,1,1,null,true,false,"",null,0,null,0);
						if (!s5.equals(""))
							q+=" Order By "+s5;
					}
				}
			} else {
				// The whole query comes from the expression, and b is set so the results are read
				// as label in column 0 and value in column 1.
				q=_dh.evaluateSql(sourceExpression,tempVars,1,1,null,true,false,"",null,0,null,0);
				b=true;
			}

			if (!dbCon.Execute(q)) {
				cursor.close();
				dbCon.FreeConnection();
				clearAdapter();
				return "Error filling a combo box!\r\n"+dbCon.lastError;
			}
			// Example: with 2 fixed answers and 5 rows, sourceMode 2 puts the answers at 0–1 and
			// the rows at 2–6, while sourceMode 3 puts the rows at 0–4 and the answers at 5–6.
			optionCount+=dbCon.GetRecordCount();
			if (optionCount>0) {
				optionValues=new String[optionCount];
				optionLabels=new String[optionCount];
			}
			// _i carries the next free array index between readOptions and the row loop.
			IntHolder _i=new IntHolder(0);
			if (sourceMode==2)
				readOptions(cursor,_i);
			dbCon.MoveFirst();
			for (i=_i.value; !dbCon.IsEOF(); ) {
				optionLabels[i]=dbCon.GetFieldValueString(0);
				if (b)
					optionValues[i]=dbCon.GetFieldValueString(1);
				else
					optionValues[i]=dbCon.GetFieldValueString(0);
				i++;
				dbCon.MoveNext();
			}
			if (sourceMode==3) {
				_i.value=i;
				readOptions(cursor,_i);
			}
			dbCon.FreeConnection();
		}
		// An adapter is installed only when there is a view and at least one option; otherwise the
		// list keeps the cleared adapter from the start.
		if ((listView!=null) && (optionCount>0)) {
			CUtil.runOnUiThread(true,owner.uiHandler,new UiAction() {
				@Override
				public void run() {
					optionAdapter=new OptionListAdapter(ComboBoxFieldView.this);
					listView.setAdapter(optionAdapter);
				}
			});
		}
		cursor.close();
		return "";
	}

	/**
	 * Returns false when there is no parent, when the parent's selected index is 0 or less, or
	 * when no page exists. Otherwise it reads the page at that index minus one, so index 1 gives
	 * page 0.
	 */
	boolean restoreCachedOptions() {
		FormPage t;
		int i;
		if (container.parentItem!=null) {
			i=container.parentItem.getSelectedIndex();
			if (i<=0)
				return false;
			t=container.parentItem.getPageAt(i-1);
			if (t==null)
				return false;
		} else {
			return false;
		}
		int i1=t.typeEightCount;
		ComboBoxFieldView []fields=t.typeEightItems;
		// The first control with the same ordinal is copied element by element into fresh arrays,
		// and the method returns true even when that control has zero options.
		for (i=0; i<i1; i++)
			if (fields[i].ordinal==ordinal) {
				optionCount=fields[i].optionCount;
				optionValues=optionLabels=null;
				if (optionCount>0) {
					optionValues=new String[optionCount];
					optionLabels=new String[optionCount];
				}
				for (int j=0; j<optionCount; j++) {
					optionLabels[j]=fields[i].optionLabels[j];
					optionValues[j]=fields[i].optionValues[j];
				}
				if (optionCount==0)
					clearAdapter();
				else
				if (listView!=null)
					CUtil.runOnUiThread(true,owner.uiHandler,new UiAction() {
						@Override
						public void run() {
							optionAdapter=new OptionListAdapter(ComboBoxFieldView.this);
							listView.setAdapter(optionAdapter);
						}
					});
				return true;
			}
		return false;
	}

	/**
	 * Rewinds the cursor, writes from ih.value onward and leaves the next free index in ih; the
	 * caller must size the arrays for every row.
	 */
	void readOptions(DbCursor cursor,IntHolder ih) {
		int i=ih.value;
		cursor.moveFirst();
		while (!cursor.isEof()) {
			optionLabels[i]=cursor.get(1);
			optionValues[i]=cursor.get(0);
			i++;
			cursor.moveNext();
		}
		ih.value=i;
	}

	public void setRange(boolean allowEmpty,int maxLength,int minLength,int scale,int fontSizeIndex,boolean hideEmpty) {
		this.allowEmpty=allowEmpty;
		this.maxLength=maxLength;
		this.minLength=minLength;
		this.scale=scale;
		this.fontSizeIndex=fontSizeIndex;
		this.hideEmpty=hideEmpty;
	}

	/**
	 * Takes a 1-based position. With optionCount 3, index 3 selects array entry 2 and index 4 is
	 * ignored; index 0 passes the checks and clears the selection to -1.
	 */
	public void selectIndex(int index) {
		if (index>optionCount)
			return;
		if (index<0)
			return;
		selectOption(index-1);
	}

	/**
	 * The current value goes to the row variable slot when dataRow is 0–999, and to the owner's
	 * column slot when dataCol is 0–99.
	 */
	void notifyVariables(boolean b) {
		if ((dataRow>=0) && (dataRow<1000))
			CDadosCarregados.setVariable(null,null,dataRow,getValue(),true,(mode!=2),owner.tablePrefix);
		if ((dataCol>=0) && (dataCol<100))
			CDadosCarregados.setVariable(owner,null,dataCol,getValue(),true,(mode!=2),owner.tablePrefix);
	}

	public void setViewId(int id) {
		viewId=id;
		listView.setId(id);
	}

	@Override
	public void setEventFlags(String v) {
		// Everything is switched off first, so an empty string disables all events; unknown tokens
		// are ignored.
		selectOnTap=focusGainEvents=focusLossEvents=changeEvents=doubleTapEnabled=longPressEnabled=false;
		CMyToken st=new CMyToken(v,CDadosCarregados.tokenSeparator);
		while (st.HasTokens()) {
			String s=st.GetNextToken();
			if (s.equalsIgnoreCase("X1"))
				selectOnTap=true;
			else
			if (s.equalsIgnoreCase("X2"))
				focusGainEvents=true;
			else
			if (s.equalsIgnoreCase("X3"))
				focusLossEvents=true;
			else
			if (s.equalsIgnoreCase("X6"))
				changeEvents=true;
			else
			if (s.equalsIgnoreCase("X7"))
				doubleTapEnabled=true;
			else
			if (s.equalsIgnoreCase("X18"))
				longPressEnabled=true;
		}
	}

	@Override
	public boolean attachTo(AbsoluteLayout layout,int viewId,Context context,View v) {
		if (listView!=null)
			detach();
		if (v==null) {
			listView=new OptionListView(this,context);
		} else
			listView=(OptionListView)v;
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		setVisible(visible);
		setAlignment(anchorPosition);
		setForeColor(foreColor);
		setBackColor(backColor);
		setOpacity(opacity);
		setEditable(enabled);
		refresh();
		setBorderStyle(borderStyle);
		// Options already loaded are shown again on the new view; without options the list has no
		// adapter.
		if (optionCount==0) {
			optionAdapter=null;
			listView.setAdapter(null);
		} else {
			optionAdapter=new OptionListAdapter(this);
			listView.setAdapter(optionAdapter);
			optionAdapter.notifyDataSetChanged();
		}
		// Restores the value saved by detach, once the adapter is in place.
		setValue(tag);
		AbsoluteLayout.LayoutParams lp;
		// Only a new view is added to the layout; an adopted view keeps its parent and just gets
		// its params updated from the current rect.
		if (v==null) {
			setViewId(viewId);
			layout.addView(getView(),viewId,new AbsoluteLayout.LayoutParams(
				owner.convertCoordinates(rects[owner.layoutIndex].getWidth(),1),owner.convertCoordinates(rects[owner.layoutIndex].getHeight(),2),
				owner.convertCoordinates(rects[owner.layoutIndex].getX(),1),owner.convertCoordinates(rects[owner.layoutIndex].getY(),2)));
		} else {
			lp=(AbsoluteLayout.LayoutParams)listView.getLayoutParams();
			lp.x=owner.convertCoordinates(rects[owner.layoutIndex].getX(),1);
			lp.y=owner.convertCoordinates(rects[owner.layoutIndex].getY(),2);
			lp.width=owner.convertCoordinates(rects[owner.layoutIndex].getWidth(),1);
			lp.height=owner.convertCoordinates(rects[owner.layoutIndex].getHeight(),2);
			listView.setLayoutParams(lp);
		}
		if (focusGainEvents || focusLossEvents)
			listView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

	            @Override
	            public void onFocusChange(View v,boolean hasFocus) {
	                if (hasFocus && focusGainEvents) {
						ActionDialog ad=new ActionDialog(new Handler(),owner);
						ad.runEvent(owner.formId,ordinal,"X2");
	                }
	                if (!hasFocus && focusLossEvents) {
						ActionDialog ad=new ActionDialog(new Handler(),owner);
						ad.runEvent(owner.formId,ordinal,"X3");
	                }
	            }
	        });
		if (doubleTapEnabled || selectOnTap || longPressEnabled) {
			final GestureDetector gd=new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

				@Override
				public boolean onDown(MotionEvent e) {
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent v) {
					if (selectOnTap) {
						// A tap on a row selects it through selectItem; a tap outside every row
						// still fires the X1 event, without a selection.
						int index=listView.pointToPosition((int)v.getX(),(int)v.getY());
						if (index!=ListView.INVALID_POSITION)
							selectItem(index,"X1");
						else {
							ActionDialog ad=new ActionDialog(new Handler(),owner);
							ad.runEvent(owner.formId,ordinal,"X1");
						}
						return true;
					}
					return false;
				}

				@Override
				public boolean onDoubleTap(MotionEvent v) {
					if (doubleTapEnabled) {
						int index=listView.pointToPosition((int)v.getX(),(int)v.getY());
						if (index!=ListView.INVALID_POSITION)
							selectItem(index,"X7");
						else {
							ActionDialog ad=new ActionDialog(new Handler(),owner);
							ad.runEvent(owner.formId,ordinal,"X7");
						}
						return true;
					}
					return false;
				}

				@Override
				public void onLongPress(MotionEvent v) {
					// The parent selects this container's record on every long press, whether or
					// not longPressEnabled is set.
					if (container.parentItem!=null)
						container.parentItem.selectRecordOf(container,false);
					if (longPressEnabled) {
						int index=listView.pointToPosition((int)v.getX(),(int)v.getY());
						if (index!=ListView.INVALID_POSITION)
							selectItem(index,"X18");
						else {
							ActionDialog ad=new ActionDialog(new Handler(),owner);
							ad.runEvent(owner.formId,ordinal,"X18");
						}
					}
				}
			});
			listView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v,MotionEvent e) {
					// When the detector reports an event as handled, the listener consumes it and
					// the ListView's own touch handling does not see it.
					return gd.onTouchEvent(e);
				}
			});
		}
		return true;
	}

	@Override
	public boolean  detach() {
		// Saves the current value in tag so a later attachTo can restore it through
		// setValue.
		tag=getValue();
		ListView l=listView;
		if (l!=null) {
			// Listeners are removed under the same flag conditions used to install them.
			if (focusGainEvents || focusLossEvents)
				l.setOnFocusChangeListener(null);
			if (doubleTapEnabled || selectOnTap || longPressEnabled)
				l.setOnTouchListener(null);
		}
		// The view is not removed from its layout here; later setters only update the fields.
		listView=null;
		return true;
	}

	@Override
	public String getShownText() {
		int i=getSelectedIndex();
		// Also records the label in shownText; an empty result clears it.
		if (i<0)
			return shownText="";
		if ((optionCount==0) || (optionValues==null))
			shownText="";
		else
			shownText=optionLabels[i];
		return shownText;
	}

	@Override
	public int getItemCount() {
		return optionCount;
	}

	@Override
	public int getHeight() {
		return rects[owner.layoutIndex].getHeight();
	}

	@Override
	public View getView() {
		return listView;
	}

	@Override
	public String getValue() {
		int i=selectedIndex;
		String s="";
		// Without a selection the numeric mode 2 returns "0", other types return an empty string.
		if (i==-1)
			return (mode==2)?"0":s;
		// When options are missing, an empty string is returned even with a selection.
		if ((optionCount!=0) && (optionValues!=null))
			s=optionValues[i];
		return s;
	}

	@Override
	public int getWidth() {
		return rects[owner.layoutIndex].getWidth();
	}

	@Override
	public int getX() {
		return rects[owner.layoutIndex].getX();
	}

	@Override
	public int getY() {
		return rects[owner.layoutIndex].getY();
	}

	@Override
	public void reset() {
		// Without a view nothing is done; otherwise the typeface is rebuilt and the params are
		// replaced from the rect of the current layout.
		if (listView==null)
			return;
		refresh();
		int c=owner.layoutIndex;
		listView.setLayoutParams(new AbsoluteLayout.LayoutParams(
				owner.convertCoordinates(rects[c].getWidth(),1),owner.convertCoordinates(rects[c].getHeight(),2),
				owner.convertCoordinates(rects[c].getX(),1),owner.convertCoordinates(rects[c].getY(),2)));
	}

	@Override
	public void setBackColor(String v) {
		// backColor keeps the resolved form, while the color is parsed from the raw argument.
		backColor=PathUtil.resolve(v,owner.tablePrefix);
		backgroundColor=CUtil.parseColor(v,owner.tablePrefix);
		ListView l=listView;
		if (l==null)
			return;
		// Exceptions from the view calls or from StringToInt are swallowed, and the adapter
		// refresh below still runs.
		try {
			l.setBackgroundColor(backgroundColor);
	    	// A negative backColor turns off cache color hinting and the scrolling cache.
	    	if (CUtil.StringToInt(backColor)<0) {
	    		listView.setCacheColorHint(Color.TRANSPARENT);
	    		listView.setScrollingCacheEnabled(false);
	    	}
		} catch (Exception ex) {
		}
		if (optionAdapter!=null)
			optionAdapter.notifyDataSetChanged();
	}

	@Override
	public void setBorderStyle(BorderStyle v) {
	    borderStyle=v;
	    OptionListView lv=listView;
	    if (lv==null)
	    	return;
	    // Only STANDARD draws the border and reserves one pixel of padding on each side;
	    // invalidate makes the change show.
	    lv.drawBorder=(v==BorderStyle.STANDARD);
	    if (v==BorderStyle.STANDARD)
	    	lv.setPadding(1,1,1,1);
	    else
	    	lv.setPadding(0,0,0,0);
	    lv.invalidate();
	}

	@Override
	public void setText(String v) {
		// Only stored; getShownText later overwrites it from the selection.
		shownText=v;
	}

	@Override
	public void setEditable(boolean v) {
		enabled=v;
		ListView l=listView;
		if (l==null)
			return;
		l.setEnabled(v);
		// The focus chain is rebuilt because the enabled state affects which controls can take
		// focus.
		container.linkFocusOrder();
	}

	@Override
	public void requestFocus() {
		ListView l=listView;
		if (l==null)
			return;
		l.requestFocus();
	}
}
