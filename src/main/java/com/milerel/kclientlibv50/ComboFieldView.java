/*
 * Drives a drop-down selection field on an absolute-layout form: it keeps parallel lists of item
 * values and labels, builds them from stored possible answers and/or a table or query, and mirrors
 * the selection into form variables. fetchOptions fills items and items2, or restores them from
 * the matching field on the previous page, and installs a ComboAdapter on the UI thread. attachTo
 * then creates or adopts a CustomSpinner, pushes every stored property onto it and wires touch,
 * focus and selection listeners. Position, size and padding are kept per layout in rects and the
 * position arrays, indexed by owner.layoutIndex, and reset recomputes padding and background-image
 * insets from them. A spinner position equal to itemCount stands for "nothing selected", kept in
 * step with noneSelected and selectedIndex; detach saves the current value into tag so the next
 * attachTo can restore it.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;

/**
 * Fields such as owner, container, rects, tag, enabled, borderStyle and shownText are not declared
 * here and come from FormControl2.
 */
public class ComboFieldView extends FormControl2
{
  /**
   * Typeface built by refresh from fontName, the raw fontStyle and the table prefix.
   */
  Typeface pFont;
  /**
   * Bold/italic bit mask derived from fontStyle in refresh.
   */
  int mask;
  /**
   * When true, reset uses the explicit bitmap and padding rectangles from setPositions; when
   * false, reset places the image at the right edge and setAlignment collapses top and bottom
   * anchors to the middle row.
   */
  boolean customLayout;
  int layoutMode;
  /**
   * Android Gravity flags derived in setAlignment from the full nine-way alignment, even when
   * anchorPosition was collapsed.
   */
  int gravity;
  /**
   * Number of entries in items and items2; it is also the spinner position used for the
   * none-selected state.
   */
  int itemCount;
  String items[], items2[]; // items2[] holds the displayed labels, items[] the values
  /**
   * valueSource 2 or 3 enables the stored possible answers; 2 places them before the query rows
   * and 3 after. labelSource 2 reads a table's columns, and 3 runs sourceQuery.
   */
  int valueSource;
  int labelSource;
  String labelTable;
  String valueTable;
  String labelColumn;
  String valueColumn;
  String dbVersion;
  String whereClause;
  String orderClause;
  String sourceTable;
  String sourceQuery;
  boolean noneSelected;
  /**
   * -1 while nothing is selected; the selection listener compares against it so the X6 event fires
   * only on a real change.
   */
  int selectedIndex;
  boolean hasBackgroundImage;
  String backgroundImagePath;
  /**
   * Index 0 holds the first layout's bitmap rectangle and index 1 the second's; setPositions fills
   * both and reset reads the one at owner.layoutIndex.
   */
  int leftPositions[], topPositions[], widthPositions[], heightPositions[];
  int padLeftPositions[], padTopPositions[], padRightPositions[], padBottomPositions[];
  /**
   * Whether to run the X2, X3 and X6 events; all are true until setEventFlags parses a token list.
   */
  boolean focusEnterHook, focusLeaveHook, selectHook;
  public CustomSpinner view;
  ComboAdapter spinnerAdapter;
  boolean sizesFromRange;
  int rangeMinX, rangeMinY, rangeMaxX, rangeMaxY;
  int stateSpinnerOffsets[];
  boolean rangeFlag;
  StateListDrawable backgroundState; // kept so the state list is only rebuilt when needed
  boolean backgroundStateStale; // true when backgroundState holds the flat (non-standard) variant
  /**
   * Default spinner text padding; setBorderStyle reassigns both before every reset, and reset uses
   * padding_left_min as a lower bound for the left padding.
   */
  int padding_left_min = 3, padding_right = 33;

  /**
   * Starts with no items, nothing selected, all event hooks on, and zeroed positions and
   * rectangles for both layouts.
   */
  public ComboFieldView()
  {
    itemCount = 0;
    items = items2 = null;
    labelSource = valueSource = 0;
    labelTable = valueTable = labelColumn = valueColumn = dbVersion = whereClause = orderClause = sourceTable = sourceQuery = "";
    selectedIndex = -1;
    noneSelected = false;
    hasBackgroundImage = false;
    backgroundImagePath = "";
    leftPositions = new int[] {0, 0};
    topPositions = new int[] {0, 0};
    widthPositions = new int[] {0, 0};
    heightPositions = new int[] {0, 0};
    padLeftPositions = new int[] {0, 0};
    padTopPositions = new int[] {0, 0};
    padRightPositions = new int[] {0, 0};
    padBottomPositions = new int[] {0, 0};
    focusEnterHook = focusLeaveHook = selectHook = true;
    view = null;
    spinnerAdapter = null;
    sizesFromRange = false;
    rangeMinX = rangeMinY = rangeMaxX = rangeMaxY = 0;
    stateSpinnerOffsets = new int[2];
    rangeFlag = false;
    backgroundState = null;
    backgroundStateStale = false;
    padding_left_min = 3;
    padding_right = 33;

    typeCode = 6;
    layer = 0;
    // One rectangle per screen layout; owner.layoutIndex (0 or 1) picks which one the setters and
    // getters use.
    rects = new BoxRect[2];
    rects[0] = new BoxRect();
    rects[1] = new BoxRect();
    stateSpinnerOffsets[0] = 0;
    stateSpinnerOffsets[1] = 0;

    fontName = "";
  }

  /**
   * Selects pIndex on the UI thread, or the none-selected state when pIndex is -1, by moving the
   * spinner to position itemCount. selectedIndex is updated before setSelection, so the selection
   * listener sees the same position and does not fire X6 for these programmatic selections. The
   * adapter is refreshed only when noneSelected flips, and notifyChange then writes the new value
   * to the form variables.
   */
  private void selectIndex(final int pIndex)
  {
    CUtil.runOnUiThread(true, owner.uiHandler, new UiAction()
    {
      @Override
      public void run()
      {
        boolean oldNoneSelected = noneSelected;
        selectedIndex = pIndex;

        if (selectedIndex == -1)
        {
          noneSelected = true;
          if (view != null) view.setSelection(itemCount, false);
        }
        else
        {
          noneSelected = false;
          if (view != null) view.setSelection(pIndex, false);
        }
        if (oldNoneSelected != noneSelected)
        {
          if (view != null)
          {
            if (spinnerAdapter != null) spinnerAdapter.notifyDataSetChanged();
          }
        }

        notifyChange(true);
      }
    });
  }

  @Override
  public void setHeight(int pFontSize)
  {
    // In the second layout with layoutMode 2 the design value is scaled first. The rectangle
    // stores the possibly scaled value, and the live view gets it converted with axis code 2,
    // which this class uses for y and height.
    if (owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2) pFontSize = owner.scaleHeightValue(pFontSize);
    rects[owner.layoutIndex].setHeight(pFontSize);
    if (view != null)
    {
      AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)view.getLayoutParams();
      lp.height = owner.convertCoordinates(pFontSize, 2);
      view.setLayoutParams(lp);
    }
  }

  @Override
  public void setAlignment(FormControl2.Alignment pAlignment)
  {
    anchorPosition = pAlignment;
    // Without a custom layout only the middle row is kept in anchorPosition: top and bottom
    // variants map to the centred one of the same column, so TOP_LEFT becomes CENTER_LEFT.
    if (customLayout == false)
    {
      if (pAlignment == Alignment.TOP_CENTER || pAlignment == Alignment.BOTTOM_CENTER) anchorPosition = Alignment.CENTER;
      else if (pAlignment == Alignment.TOP_LEFT || pAlignment == Alignment.BOTTOM_LEFT) anchorPosition = Alignment.CENTER_LEFT;
      else if (pAlignment == Alignment.TOP_RIGHT || pAlignment == Alignment.BOTTOM_RIGHT) anchorPosition = Alignment.CENTER_RIGHT;
    }

    if      (pAlignment == FormControl2.Alignment.TOP_LEFT)      gravity = Gravity.TOP | Gravity.LEFT;
    else if (pAlignment == FormControl2.Alignment.TOP_CENTER)    gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    else if (pAlignment == FormControl2.Alignment.TOP_RIGHT)     gravity = Gravity.TOP | Gravity.RIGHT;
    else if (pAlignment == FormControl2.Alignment.CENTER_LEFT)   gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
    else if (pAlignment == FormControl2.Alignment.CENTER)        gravity = Gravity.CENTER;
    else if (pAlignment == FormControl2.Alignment.CENTER_RIGHT)  gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
    else if (pAlignment == FormControl2.Alignment.BOTTOM_LEFT)   gravity = Gravity.BOTTOM | Gravity.LEFT;
    else if (pAlignment == FormControl2.Alignment.BOTTOM_CENTER) gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    else if (pAlignment == FormControl2.Alignment.BOTTOM_RIGHT)  gravity = Gravity.BOTTOM | Gravity.RIGHT;
  }

  @Override
  public void setForeColor(String pCaption)
  {
    foreColor = pCaption;

    if (view != null)
    {
      // Rows are redrawn through the adapter so the new colour can show; before a view and adapter
      // exist only the field is stored.
      if (spinnerAdapter != null) spinnerAdapter.notifyDataSetChanged();
    }
  }
  
  @Override
  public void setValue(String pExpression)
  {
    // tag keeps the requested value even when no item matches, so attachTo can reapply it after
    // the list changes.
    tag = pExpression;

    // select the corresponding element
    for (int n = 0; n < itemCount; n++)
    {
      // Matches against the value array items, not the labels; on duplicates the first match wins.
      if (items[n].equals(pExpression))
      {
        selectIndex(n);
        return;
      }
    }
    // No match, including an empty list, clears the selection.
    selectIndex(-1);
  }
  
  /**
   * Sets the field width for the current layout; the same scaling rule as setHeight applies,
   * using the width scale.
   */
  @Override
  public void setWidth(int pValue)
  {
    if (owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2) pValue = owner.scaleWidthValue(pValue);
    rects[owner.layoutIndex].setWidth(pValue);
    if (view != null)
    {
      AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
      // Axis code 1 is used for x and width, 2 for y and height.
      lp.width = owner.convertCoordinates(pValue, 1);
      view.setLayoutParams(lp);
    }
  }

  @Override
  public void setX(int pValue)
  {
    // x uses the width scale, like setWidth.
    if (owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2) pValue = owner.scaleWidthValue(pValue);
    rects[owner.layoutIndex].setX(pValue);
    if (view != null)
    {
      AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
      lp.x = owner.convertCoordinates(pValue, 1);
      view.setLayoutParams(lp);
    }
  }
  
  @Override
  public void setY(int pValue)
  {
    // y uses the height scale, like setHeight.
    if (owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2) pValue = owner.scaleHeightValue(pValue);
    rects[owner.layoutIndex].setY(pValue);
    if (view != null)
    {
      AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
      lp.y = owner.convertCoordinates(pValue, 2);
      view.setLayoutParams(lp);
    }
  }
  

  @Override
  public void refresh()
  {
    int     wrk;

    wrk = fontStyle;

    // bit 1: bold, bit 2: italic (Typeface.BOLD and Typeface.ITALIC, as ComboAdapter applies them)
    mask = 0x0;
    // font style values 1, 4, 5 and 6 turn on the bold bit (mask 1); values 3, 4, 6 and 7 turn on
    // the italic bit (mask 2). For example, 4 gives mask 3, bold and italic.
    if (wrk == 1 || wrk == 4 || wrk == 5 || wrk == 6) mask |= 1;
    if (wrk == 3 || wrk == 4 || wrk == 6 || wrk == 7) mask |= 2;

    // The typeface gets the raw fontStyle value, not the mask.
    pFont = CUtil.CreateTypeface(fontName, wrk, owner.tablePrefix);
  }

  @Override
  public void setViewShown(boolean pEnabled)
  {
    if (view != null)
    {
      // INVISIBLE keeps the field's space in the layout; the container's focus order is relinked
      // afterwards.
      view.setVisibility(pEnabled ? View.VISIBLE : View.INVISIBLE);
      container.linkFocusOrder();
    }
  }


  // init the adapter with empty data
  void initAdapter()
  {
    CUtil.runOnUiThread(true, owner.uiHandler, new UiAction()
    {
      @Override
      public void run()
      {
        // A single empty label keeps the spinner showing a blank row until fetchOptions or
        // restoreFromCache installs the real list.
        final String[] labels = new String[] { "" };
        spinnerAdapter = new ComboAdapter(ComboFieldView.this, owner, android.R.layout.simple_spinner_item, labels);

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        if (view != null) view.setAdapter(spinnerAdapter);
      }
    });
  }
  
  /**
   * Returns -1 in the none state or when no view exists; otherwise the spinner position is read on
   * the UI thread and taken from the holder once runOnUiThread returns.
   */
  int getSelectedPosition()
  {
    if (noneSelected) return -1;

    final IntHolder itemIndex = new IntHolder(-1);
    if (view != null)
    {
      // read the position on the UI thread
      CUtil.runOnUiThread(true, owner.uiHandler, new UiAction()
      {
        @Override
        public void run()
        {
          itemIndex.value = view.getSelectedItemPosition();
        }
      });
    }
    return itemIndex.value;
  }

  /**
   * Loads the option list and returns an empty string on success, or a short description followed
   * by the database error on failure. Every failure path closes the cursor and resets the adapter
   * to the empty list.
   */
  String fetchOptions()
  {
    // count[0] totals the stored answers plus the query rows and sizes both arrays.
    final int[]         count = new int[1];
    TempVars            vars = new TempVars();

    // The adapter is emptied and itemCount zeroed first, so a failure leaves no earlier items in
    // the spinner.
    initAdapter();
    itemCount = 0;
    // A shadow field takes its list from the same field on the previous page when one is found,
    // and skips the database entirely.
    if (shadow && restoreFromCache()) return "";

    // The error state and project variables reach the clause and SQL builders below through vars.
    vars.errorState = new ErrorState();
    vars.errorState.status = 0;
    vars.errorState.code = 0;
    vars.errorState.message = "";
    vars.errorState.details = "";
    vars.subProjectPrefix = owner.tablePrefix;

    VariableList        vl = new VariableList(null);
    StringVariableList  sv = new StringVariableList(null);
    
    CDadosCarregados.loadProjectVariables(vars.subProjectPrefix, vl, sv);
    vars.variaveisProject = vl.value;
    vars.variaveisStringProject = sv.values;


    DbCursor c = new DbCursor(CDadosCarregados.database);
    DbConnection db = new DbConnection();
    DialogHelper dh = new DialogHelper(owner);

    // 1st) the Possible Answers, if they exist
    count[0] = 0;
    // The cursor is opened only when stored answers are used; it stays open until the end of the
    // method and is read by readRows.
    if (valueSource == 2 || valueSource == 3)
    {
      // Rows for this form and this field's ordinal, ordered by position; readRows takes column 0
      // as the value and column 1 as the label.
      if (!c.open("Select PGRRSP, PGRSCR, PGRPOS From " + owner.tablePrefix + "MFPGR Where PGRIDJ = " + owner.formId + " And PGRIDC = " + CUtil.intToString(ordinal) + " Order By PGRPOS"))
      {
        c.close();
        initAdapter();
        return ("Error reading possible answers from the Data Base!\r\n" + c.lastError);
      }
      count[0] = c.getRowCount();
    }

    // 2nd) the answers which come from a table or an expression
    if (labelSource != 2 && labelSource != 3)
    {
      // With no table or query source only the stored answers are loaded. When count is 0 the
      // arrays are not reallocated, but readRows finds no rows and writes nothing.
      if (valueSource == 2 || valueSource == 3)
      {
        if (count[0] > 0)
        {
          items = new String[count[0]];
          items2 = new String[count[0]];
        }
        readRows(c, new IntHolder(0));
      }
    }
    else
    {
      // labelSource 2 connects by sourceTable, 3 by valueTable and labelTable; the connection
      // supplies the tablePrefix, quoting and nolock settings used to build the SQL.
      if (labelSource == 2)
      {
        // see if the system tables are ok first
        if (db.connect(owner.tablePrefix, "", sourceTable, true) == false)
        {
          c.close();
          initAdapter();
          return ("Error reading the tables from the Data Base!\r\n" + db.lastError);
        }
      }
      else
      {
        if (db.connect(valueTable, labelTable, "", true) == false)
        {
          c.close();
          initAdapter();
          return ("Error reading the tables from the Data Base!\r\n" + db.lastError);
        }
      }
      
      String sql = "", sortClause = "";
      boolean readLabels;
      
      if (labelSource == 2) // table columns
      {
        // Without a label column only the value column is selected, and below it fills both the
        // label and the value.
        readLabels = labelColumn.equals("") == false;

        if (db.quoteIdentifiers)
        {
          if (readLabels) sql = "Select \"" + valueColumn + "\", \"" + labelColumn + "\"";
          else sql = "Select \"" + valueColumn + "\"";
        }
        else
        {
          if (readLabels) sql = "Select " + valueColumn + ", " + labelColumn;
          else sql = "Select " + valueColumn;
        }

        if (db.quoteIdentifiers) sql += " From " + db.tablePrefix + "\"" + sourceTable + "\"";
        else sql += " From " + db.tablePrefix + sourceTable;
        // The WITH (nolock) hint is appended right after the table name, before any Where text.
        if (db.useNoLock) sql += " WITH (nolock)";

        StringHolder newQuery = new StringHolder("");
        String wb;

        // dbVersion "2.4" clauses go through buildClause, which may also rewrite the base query
        // held in newQuery. The order clause is expanded before the where clause, so both changes
        // build on that query.
        if (dbVersion.equals("2.4"))
        {
          newQuery.value = sql;
          sortClause = dh.buildClause(orderClause, newQuery, db.quoteIdentifiers, db.useNoLock, db.tablePrefix, vars);
          wb = dh.buildClause(whereClause, newQuery, db.quoteIdentifiers, db.useNoLock, db.tablePrefix, vars);
          sql = newQuery.value;

          if (wb.equals("") == false)
          {
            String w3 = wb.trim();
            // clauses starting with ORDER BY / GROUP BY (one or two spaces) are appended as they are
            if (CUtil.Left(w3, 8).equalsIgnoreCase("ORDER BY") || CUtil.Left(w3, 8).equalsIgnoreCase("GROUP BY") ||
                CUtil.Left(w3, 9).equalsIgnoreCase("ORDER  BY") || CUtil.Left(w3, 9).equalsIgnoreCase("GROUP  BY")) sql += " " + w3;
            else sql += " Where " + w3;
          }
          // The Order By text is appended last, after any Where or ORDER/GROUP BY text.
          if (sortClause.equals("") == false) sql += " Order By " + sortClause.trim();
        }
        else
        {
          // Other versions evaluate the where clause with evaluateSql, which may also rewrite the
          // base query; the order clause is evaluated without a query holder, so it cannot change
          // the base query.
          if (whereClause.equals("") == false)
          {
            newQuery.value = sql;
            wb = dh.evaluateSql(whereClause, vars, 1, 1, newQuery, db.quoteIdentifiers, db.useNoLock, db.tablePrefix, null, 0, null, 0);
            sql = newQuery.value;
            if (wb.equals("") == false) sql += " Where " + wb;
          }
          if (orderClause.equals("") == false)
          {
            sortClause = dh.evaluateSql(orderClause, vars, 1, 1, null, true, false, "", null, 0, null, 0);
            if (sortClause.equals("") == false) sql += " Order By " + sortClause;
          }
        }
      }
      else // labelSource == 3: query given as an expression
      {
        // The evaluated expression is the whole SQL statement; its first column becomes the label
        // and its second the value.
        sql = dh.evaluateSql(sourceQuery, vars, 1, 1, null, true, false, "", null, 0, null, 0);
        readLabels = true;
      }

      if (db.Execute(sql) == false)
      {
        c.close();
        db.FreeConnection();
        initAdapter();
        return ("Error filling a combo box!\r\n" + db.lastError);
      }

      // The record count is added to the stored-answer count, so the arrays hold both groups.
      // Example: 3 stored answers and 5 records give 8 entries, with the stored answers at 0 to 2
      // for valueSource 2 or at 5 to 7 for valueSource 3.
      count[0] += db.GetRecordCount();
      if (count[0] > 0)
      {
        items = new String[count[0]];
        items2 = new String[count[0]];
      }

      // Possible Answers placed first
      IntHolder row = new IntHolder(0);
      // One row holder is shared by readRows and the loop below, so each group continues at the
      // next free slot left by the previous one.
      if (valueSource == 2)
      {
        readRows(c, row);
      }

      // Read all query answers
      db.MoveFirst();
      while (db.IsEOF() == false)
      {
        // Column 0 goes to the displayed list items2; column 1 goes to the values when a second
        // column was selected, otherwise column 0 fills both.
        items2[row.value] = db.GetFieldValueString(0); // text
        if (readLabels) items[row.value] = db.GetFieldValueString(1); // value
        else items[row.value] = db.GetFieldValueString(0); // value
        row.value++;
        db.MoveNext();
      }

      if (valueSource == 3)
      {
        // possible answers after
        readRows(c, row);
      }
      db.FreeConnection();
    }    
    
    // itemCount is set only after all rows are read; for an empty result the adapter stays the
    // empty one from initAdapter.
    itemCount = count[0];
    if (count[0] > 0)
    {
      CUtil.runOnUiThread(true, owner.uiHandler, new UiAction()
      {
        @Override
        public void run()
        {
          // The adapter shows the items2 labels; the value for a position is looked up in items at
          // the same index.
          spinnerAdapter = new ComboAdapter(ComboFieldView.this, owner, cds.CDS.WebService.R.layout.spinner_item, items2);
          spinnerAdapter.setDropDownViewResource(cds.CDS.WebService.R.layout.spinner_item);
  
          // start in the "none selected" state until the user makes a selection
          noneSelected = true;
          selectedIndex = -1;
          if (view != null)
          {
            view.setAdapter(spinnerAdapter);
            view.setSelection(itemCount, false);
          }
        }
      });
    }

    c.close();
    return "";
  }

  // try to find the cached items list, return true on success
  boolean restoreFromCache()
  {
    // Looks at the page before the parent's selected page; a missing parent or page, a selected
    // index of 0 or less, or no field with the same ordinal there means no cache.
    if (container.parentItem == null) return false;
    int pageCount = container.parentItem.getSelectedIndex();
    if (pageCount <= 0) return false;
    FormPage page = container.parentItem.getPageAt(pageCount - 1);
    if (page == null) return false;
    int n, m;

    m = page.typeSixCount;
    // typeSixItems holds the saved fields of that page, and the first one with a matching ordinal
    // is copied.
    ComboFieldView[] saveCs = page.typeSixItems;
    for (n = 0; n < m; n++)
    {
      if (saveCs[n].ordinal == ordinal)
      {
        itemCount = 0;
        m = saveCs[n].itemCount;
        items = null;
        items2 = null;
        if (m > 0)
        {
          items = new String[m];
          items2 = new String[m];
        }
        for (int n2 = 0; n2 < m; n2++)
        {
          // Elements are copied into new arrays, so later reallocation of this field's arrays does
          // not touch the saved field's.
          items2[n2] = saveCs[n].items2[n2]; // text
          items[n2] = saveCs[n].items[n2]; // value
        }

        itemCount = m;
        // An empty cached list still counts as a hit; the spinner just gets the empty adapter.
        if (itemCount == 0) initAdapter();
        else
        {
          CUtil.runOnUiThread(true, owner.uiHandler, new UiAction()
          {
            @Override
            public void run()
            {
              spinnerAdapter = new ComboAdapter(ComboFieldView.this, owner, cds.CDS.WebService.R.layout.spinner_item, items2);
              spinnerAdapter.setDropDownViewResource(cds.CDS.WebService.R.layout.spinner_item);

              // start in the "none selected" state until the user makes a selection
              noneSelected = true;
              selectedIndex = -1;
              if (view != null)
              {
                view.setAdapter(spinnerAdapter);
                view.setSelection(itemCount, false);
              }
            }
          });
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Copies every cursor row from the start, writing from pIndex.value on and advancing it, so the
   * caller's holder ends at the next free slot; the arrays must have room for all rows from that
   * index.
   */
  void readRows(DbCursor c, IntHolder pIndex)
  {
    c.moveFirst();
    while (!c.isEof())
    {
      items2[pIndex.value] = c.get(1); // text
      items[pIndex.value] = c.get(0); // value
      pIndex.value++;
      c.moveNext();
    }
  }

  public void setRange(boolean sizesFromRange, int rangeMinX, int rangeMinY, int rangeMaxX, int rangeMaxY, boolean pRC)
  {
    this.sizesFromRange = sizesFromRange;
    this.rangeMinX = rangeMinX;
    this.rangeMinY = rangeMinY;
    this.rangeMaxX = rangeMaxX;
    this.rangeMaxY = rangeMaxY;
    rangeFlag = pRC;
  }
  
  public void setImagePath(boolean pUsesBitmap, String pPath)
  {
    String wrk, targetPath;

    hasBackgroundImage = pUsesBitmap;
    // A bare file name is taken relative to appDir, while a name with either separator is used as
    // given; for example, bg.png becomes appDir plus a backslash plus bg.png before normalizePath.
    if (pPath.indexOf('/') >= 0 || pPath.indexOf('\\') >= 0) targetPath = pPath;
    else
    {
      wrk = CDadosCarregados.appDir + "\\" + pPath;
      targetPath = CUtil.normalizePath(wrk);
    }
    backgroundImagePath = PathUtil.resolve(targetPath, owner.tablePrefix);
    // An empty resolved path turns the image off even if pUsesBitmap was true.
    if (backgroundImagePath.equals("")) hasBackgroundImage = false;
    // Reapplying the border style rebuilds the background and calls reset with the new image
    // settings.
    setBorderStyle(borderStyle);
  }

  void setPositions(boolean pCustom, int pLeft, int pTop, int pWidth, int pHeight, int pPadLeft, int pPadTop, int pPadRight, int pPadBottom, int pLeft2, int pTop2, int pWidth2, int pHeight2, int pPadLeft2, int pPadTop2, int pPadRight2, int pPadBottom2)
  {
    customLayout = pCustom;

    // 1st position set
    leftPositions[0] = pLeft;
    topPositions[0] = pTop;
    widthPositions[0] = pWidth;
    heightPositions[0] = pHeight;
    padLeftPositions[0] = pPadLeft;
    padTopPositions[0] = pPadTop;
    padRightPositions[0] = pPadRight;
    padBottomPositions[0] = pPadBottom;

    // 2nd position set
    if (CDadosCarregados.layoutMode == 1 || CDadosCarregados.layoutMode == 2)
    {
      leftPositions[1] = owner.scaleWidthValue(pLeft);
      topPositions[1] = owner.scaleHeightValue(pTop);
      widthPositions[1] = owner.scaleWidthValue(pWidth);
      heightPositions[1] = owner.scaleHeightValue(pHeight);

      padLeftPositions[1] = owner.scaleWidthValue(pPadLeft);
      padTopPositions[1] = owner.scaleHeightValue(pPadTop);
      padRightPositions[1] = owner.scaleWidthValue(pPadRight);
      padBottomPositions[1] = owner.scaleHeightValue(pPadBottom);
    }
    else if (CDadosCarregados.layoutMode == 3)
    {
      leftPositions[1] = pLeft2;
      topPositions[1] = pTop2;
      widthPositions[1] = pWidth2;
      heightPositions[1] = pHeight2;

      padLeftPositions[1] = pPadLeft2;
      padTopPositions[1] = pPadTop2;
      padRightPositions[1] = pPadRight2;
      padBottomPositions[1] = pPadBottom2;
    }
    else
    {
      // only exists in one position
      leftPositions[1] = pLeft;
      topPositions[1] = pTop;
      widthPositions[1] = pWidth;
      heightPositions[1] = pHeight;

      padLeftPositions[1] = pPadLeft;
      padTopPositions[1] = pPadTop;
      padRightPositions[1] = pPadRight;
      padBottomPositions[1] = pPadBottom;
    }
    
  }
  
  /**
   * This per-field layoutMode is separate from CDadosCarregados.layoutMode; attachTo uses it for
   * bitmap gravity and reset for aspect fitting.
   */
  public void setLayoutMode(int pMode)
  {
    layoutMode = pMode;
  }

 
  /**
   * pIndex is one-based, with 0 meaning none: 0 clears the selection, 1 selects the first item and
   * itemCount the last; values outside 0 to itemCount are ignored.
   */
  public void selectNext(int pIndex)
  {
    if (pIndex > itemCount) return;
    if (pIndex < 0) return;

    selectIndex(pIndex - 1);
  }
  
  /**
   * Writes the current value to up to two form variables: a dataRow in 0 to 999 is passed without
   * owner, and a dataCol in 0 to 99 with owner; out-of-range indexes such as -1 skip that write.
   * The second flag is false when mode is 2.
   */
  void notifyChange(boolean pForce)
  {
    int         indx;

    indx = dataRow;
    if (indx >= 0 && indx < 1000)
    {
      CDadosCarregados.setVariable(null, null, indx, getValue(), true, mode != 2, owner.tablePrefix);
    }
    indx = dataCol;
    if (indx >= 0 && indx < 100)
    {
      CDadosCarregados.setVariable(owner, null, indx, getValue(), true, mode != 2, owner.tablePrefix);
    }
  }
  
  @Override
  public void setEventFlags(String pExpression)
  {
    // All hooks are cleared first, so an empty expression disables every event; tokens are matched
    // without regard to case, and unknown ones are ignored.
    focusEnterHook = focusLeaveHook = selectHook = false;

    CMyToken tk = new CMyToken(pExpression, CDadosCarregados.tokenSeparator);
    while (tk.HasTokens())
    {
      // X2 -> focus gained
      // X3 -> focus lost
      // X6 -> selection changed
      String sEventToken = tk.GetNextToken();
      if (sEventToken.equalsIgnoreCase("X2")) focusEnterHook = true;
      else if (sEventToken.equalsIgnoreCase("X3")) focusLeaveHook = true;
      else if (sEventToken.equalsIgnoreCase("X6")) selectHook = true;
    }
  }

  /**
   * attachTo calls this right after creating the spinner, so view is set at that point.
   */
  public void setId(int pValue)
  {
    viewId = pValue;
    view.setId(pValue);
  }

  @Override
  @SuppressWarnings({"deprecation"}) public boolean attachTo(AbsoluteLayout pView, int pIndex, Context pContext, View pSponsor)
  {
    Drawable        dpad, effects[] = new Drawable[2];
  
    // always re-attach
    if (view != null) detach();

    // Without a sponsor a new CustomSpinner is built; a sponsor view is adopted as the spinner,
    // and its existing layout params are updated further down rather than replaced.
    if (pSponsor == null)
    {
      view = new CustomSpinner(owner, pContext);
      view.setPadding(padding_left_min, 0, padding_right, 0);
      if (hasBackgroundImage)
      {
        try
        {
          dpad = new BitmapDrawable(backgroundImagePath);
          if (layoutMode == 1 && customLayout) ((BitmapDrawable)dpad).setGravity(Gravity.TOP | Gravity.LEFT);
          else ((BitmapDrawable)dpad).setGravity(Gravity.FILL);

          effects[0] = new ShapeDrawable(new RectShape());
          ((ShapeDrawable) effects[0]).getPaint().setColor(CUtil.parseColor(backColor, owner.tablePrefix));
          effects[1] = dpad;
          // Layer 0 is a rectangle in the background colour and layer 1 the bitmap; setBorderStyle
          // may insert a stroked border between them, and reset moves the last layer.
          view.layers = new LayerDrawable(effects);

          // aspectRatio is width over height, so a 120x40 bitmap gives 3.0; it is left unchanged
          // for a zero-height bitmap.
          if (((BitmapDrawable)dpad).getBitmap().getHeight() != 0) view.aspectRatio = ((double) ((BitmapDrawable)dpad).getBitmap().getWidth())/((double) ((BitmapDrawable)dpad).getBitmap().getHeight());
        }
        catch (Exception ex)
        {
          // Any failure loading the bitmap falls back to the plain background.
          hasBackgroundImage = false;
        }
      }
    }
    else view = (CustomSpinner)(pSponsor);

    view.setFocusable(true);
    view.setFocusableInTouchMode(true);

    // pre-assign multiple properties
    setVisible(visible);
    setForeColor(foreColor);
    setBackColor(backColor);
    setOpacity(opacity);

    // Order matters: refresh builds the typeface and setBorderStyle builds the background and
    // calls reset, both using the properties set just before.
    setAlignment(anchorPosition);
    setEditable(enabled);
    refresh();
    setBorderStyle(borderStyle);

    // An adapter from an earlier fetchOptions is kept through detach and attached again to the new
    // spinner.
    if (spinnerAdapter != null)
    {
      view.setAdapter(spinnerAdapter);
      spinnerAdapter.notifyDataSetChanged();
    }

    // set data, by force adjustment
    setValue(tag);

    if (pSponsor == null)
    {
      // setId needs the new view; the layout params come from the current layout's rectangle,
      // converted with axis 1 for x and width and axis 2 for y and height.
      setId(pIndex);
      pView.addView(getView(), pIndex, new AbsoluteLayout.LayoutParams(owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1),owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2),owner.convertCoordinates(rects[owner.layoutIndex].getX(), 1),owner.convertCoordinates(rects[owner.layoutIndex].getY(), 2)));
    }
    else
    {
      AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
      lp.x = owner.convertCoordinates(rects[owner.layoutIndex].getX(), 1);
      lp.y = owner.convertCoordinates(rects[owner.layoutIndex].getY(), 2);
      lp.width = owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1);
      lp.height = owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2);
      view.setLayoutParams(lp);
    }

    // For image and custom-border fields, reset places the picture insets and padding against the
    // size just applied.
    if (hasBackgroundImage || borderStyle == FormControl2.BorderStyle.CUSTOM) reset();

    view.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View pView, MotionEvent pEvent)
      {
        try
        {
          if (owner.stopRequested == false)
          {
            // A click is performed on finger-up unless the owner is stopping, and any exception is
            // swallowed; returning false leaves the event to the spinner's own handling.
            if (pEvent.getAction() == MotionEvent.ACTION_UP) view.performClick();
          }
        }
        catch (Exception ex)
        {
        }
        return false;
      }
    });

    if (focusEnterHook || focusLeaveHook)
    {
      // The focus listener is installed only when an enter or leave hook is on, and each event
      // runs through a new ActionDialog for this form and ordinal.
      view.setOnFocusChangeListener(new View.OnFocusChangeListener()
      {
        @Override
        public void onFocusChange(View pView, boolean pHasFocus)
        {
          if (pHasFocus == true && focusEnterHook) new ActionDialog(new Handler(), owner).runEvent(owner.formId, ordinal, "X2");
          if (pHasFocus == false && focusLeaveHook) new ActionDialog(new Handler(), owner).runEvent(owner.formId, ordinal, "X3");
        }
      });
    }

    view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      @Override
      public void onItemSelected(AdapterView<?> pParent, View pView, int pPos, long pId)
      {
        // the position after the last item stands for "none selected"
        if (pPos < itemCount) noneSelected = false;
        else if (pPos == itemCount)
        {
          noneSelected = true;
          pPos = -1;
        }
        // The variable is written on every callback, but X6 runs only when the position differs
        // from selectedIndex, so repeated positions and selectIndex's own selections stay silent.
        notifyChange(true);

        if (selectedIndex != pPos)
        {
          selectedIndex = pPos;
          if (selectHook) new ActionDialog(new Handler(), owner).runEvent(owner.formId, ordinal, "X6");
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> pParent)
      {
        // Treated like choosing the none position: the variable is updated, and X6 runs only if
        // something was selected before.
        noneSelected = true;
        notifyChange(true);

        if (selectedIndex != -1)
        {
          selectedIndex = -1;
          if (selectHook) new ActionDialog(new Handler(), owner).runEvent(owner.formId, ordinal, "X6");
        }
      }
    });
    
    return true;
  }



  @Override
  public boolean detach()
  {
    // The current value is saved in tag first so attachTo's setValue can restore it on the next
    // spinner; the listeners are cleared so the old view no longer calls into this field.
    tag = getValue();

    if (view != null)
    {
      view.setOnTouchListener(null);
      if (focusEnterHook || focusLeaveHook) view.setOnFocusChangeListener(null);
      view.setOnItemSelectedListener(null);
    }

    view = null;

    return true;
  }

  
  @Override
  public String getShownText()
  {
    IntHolder     pos;

    if (view != null)
    {
      pos = new IntHolder(0);
      pos.value = getSelectedPosition();
      // Without a view the last shownText is returned unchanged; with one, it is the label at the
      // selected position, or empty for none or an empty list.
      if (pos.value < 0 || noneSelected == true) shownText = "";
      else if (itemCount == 0 || items2 == null) shownText = "";
      else shownText = items2[pos.value];
    }

    return shownText;
  }

  @Override
  public int getItemCount()
  {
    return itemCount;
  }

  @Override
  public int getHeight()
  {
    return rects[owner.layoutIndex].getHeight();
  }

  @Override
  public View getView()
  {
    return view;
  }

  @Override
  public String getValue()
  {
    // Reads the position on the UI thread unless the none state is set; -1 or none gives "0" in
    // mode 2 and "" otherwise, and any other position returns its entry from items.
    final IntHolder pos = new IntHolder(-1);

    if (noneSelected == false)
    {
      CUtil.runOnUiThread(true, owner.uiHandler, new UiAction()
      {
        @Override
        public void run()
        {
          if (view == null) return;
          pos.value = view.getSelectedItemPosition();
        }
      });
    }
    
    if (pos.value == -1 || noneSelected)
    {
      // nothing selected yet
      String sDefault = (mode == 2 ? "0" : "");
      return (sDefault);
    }
    else
    {
			if (itemCount == 0 || items == null) return ("");
			else return (items[pos.value]);
    }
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
    return (rects[owner.layoutIndex].getY());
  }

  @Override
  public void reset()
  {
    // re-position field
    if (view == null) return;

    refresh();

    int scrWidth, scrHeight;
    IntHolder paddingLeft, paddingTop, paddingRight, paddingBottom;
    int screen;
    
    screen = owner.layoutIndex;
    scrWidth = owner.convertCoordinates(rects[screen].getWidth(), 1);
    scrHeight = owner.convertCoordinates(rects[screen].getHeight(), 2);

    // recalculate inner padding
    paddingLeft = new IntHolder(0);
    paddingTop = new IntHolder(0);
    paddingRight = new IntHolder(0);
    paddingBottom = new IntHolder(0);
    
    // layoutCustom fills the four holders; each non-zero result gets a small extra margin, 2 on
    // the left and 1 on the other sides.
    layoutCustom(paddingLeft, paddingTop, paddingRight, paddingBottom);

    if (paddingLeft.value > 0) paddingLeft.value += 2;
    if (paddingTop.value > 0) paddingTop.value += 1;
    if (paddingRight.value > 0) paddingRight.value += 1;
    if (paddingBottom.value > 0) paddingBottom.value += 1;


    if (hasBackgroundImage)
    {
      int         s, t, u, v;
      LayerDrawable ld = view.layers;

      if (ld != null)
      {
        if (customLayout)
        {
          // s, t, u and v are the left, top, width and height of the picture in view coordinates,
          // taken from the current layout's position set.
          s = owner.convertCoordinates(leftPositions[owner.layoutIndex], 1);
          t = owner.convertCoordinates(topPositions[owner.layoutIndex], 2);
          u = owner.convertCoordinates(widthPositions[owner.layoutIndex], 1);
          v = owner.convertCoordinates(heightPositions[owner.layoutIndex], 2);

          if (layoutMode == 3 || layoutMode == 4)
          {
            // aspect fit
            int fitWidth = (int)(((double)v)*view.aspectRatio);
            // Fits the picture to its aspect ratio and centres it. Example: v=40 and ratio 2.0
            // give fitWidth 80; with u=100 the picture shifts right by 10 and u becomes 80; with
            // u=60, fitHeight is (int)(40*60/80.0)=30, the picture moves down 5 and v becomes 30.
            if (fitWidth < u)
            {
              s += (u - fitWidth)/2;
              u = fitWidth;
            }
            else if (fitWidth > u)
            {
              int fitHeight = (int)(v*(u/(double)fitWidth));
              t += (v - fitHeight)/2;
              v = fitHeight;
            }
          }

          // reposition bitmap
          int right = u + s;
          int bottom = v + t;
          // Insets are distances from each view edge, so the right and bottom insets are the view
          // size minus the picture's far edges; scrWidth 200, s 10 and u 80 give a right inset of
          // 110.
          ld.setLayerInset(ld.getNumberOfLayers()-1, s, t, scrWidth-right, scrHeight-bottom);

          // reposition padding
          u = owner.convertCoordinates(padLeftPositions[owner.layoutIndex]+padRightPositions[owner.layoutIndex], 1);
          v = owner.convertCoordinates(padTopPositions[owner.layoutIndex]+padBottomPositions[owner.layoutIndex], 2);

          // The right and bottom padding are the view size minus the converted sums left+right and
          // top+bottom, so padRight and padBottom act as the text area's width and height rather
          // than as margins. Example: scrWidth 200, padLeft 10 and padRight 120 leave a right
          // padding of 200 minus the converted 130.
          view.setPadding(owner.convertCoordinates(padLeftPositions[owner.layoutIndex], 1), owner.convertCoordinates(padTopPositions[owner.layoutIndex], 2), scrWidth - u, scrHeight - v);

        }
        else
        {
          // picture placed on the right, scaled to the field height
          s = (int)(scrHeight*view.aspectRatio);

          // The last layer is inset from the left by everything except a strip of width s, so the
          // picture sits at the right end. Example: scrHeight 30 and ratio 1.5 give s 45; with
          // scrWidth 200 and paddingLeft 0 the left inset is 155, and the text keeps 46 plus
          // paddingRight clear on the right.
          ld.setLayerInset(ld.getNumberOfLayers()-1, (scrWidth - s) - paddingLeft.value, paddingTop.value, paddingRight.value, paddingBottom.value);

          view.setPadding(Math.max(padding_left_min, paddingLeft.value), paddingTop.value, s + 1 + paddingRight.value, paddingBottom.value);
        }
      }
      else
      {
        // With no layer drawable the field falls back to the same padding as a field without an
        // image.
        view.setPadding(Math.max(padding_left_min, paddingLeft.value), paddingTop.value, padding_right, paddingBottom.value);
      }
    }
    else
    {

      view.setPadding(Math.max(padding_left_min, paddingLeft.value), paddingTop.value, padding_right, paddingBottom.value);

    }

    // The layout params are rebuilt from the current layout's rectangle on every call, so a change
    // of owner.layoutIndex takes effect here.
    AbsoluteLayout.LayoutParams layParams = new AbsoluteLayout.LayoutParams(scrWidth, scrHeight, owner.convertCoordinates(rects[screen].getX(), 1), owner.convertCoordinates(rects[screen].getY(), 2));
    view.setLayoutParams(layParams);

  }

  @Override
  public void setBackColor(String pText2)
  {
    // The colour is resolved against the table prefix and the background is rebuilt, since layer 0
    // and the colour filter both read backColor.
    backColor = PathUtil.resolve(pText2, owner.tablePrefix);
    setBorderStyle(borderStyle);
  }

  @Override
  @SuppressWarnings({"deprecation"})
  public void setBorderStyle(BorderStyle pBorderStyle)
  {
    borderStyle = pBorderStyle;
    // The left minimum is 0 for an enabled borderless field or a custom border, 9 for a disabled
    // borderless field and 3 otherwise; the right padding is 33 in every case.
    if ((borderStyle == BorderStyle.NONE && enabled) || borderStyle == BorderStyle.CUSTOM)
    {
      padding_left_min = 0;
      padding_right = 33;
    }
    else
    {
      if (borderStyle == BorderStyle.NONE) padding_left_min = 9;
      else padding_left_min = 3;
      padding_right = 33;
    }

    if (view != null)
    {
      Drawable db = null;
      LayerDrawable ld;
      
      // With an image, STANDARD keeps three layers (colour, stroked border, bitmap) and every
      // other style keeps two; the layer count decides whether a rebuild is needed, so repeated
      // calls add no extra layers.
      if (hasBackgroundImage && ((ld = view.layers) != null))
      {
        if (borderStyle == BorderStyle.STANDARD)
        {
          if (ld.getNumberOfLayers() == 2)
          {
            // insert border
            db = new ShapeDrawable(new RectShape());
            ((ShapeDrawable) db).getPaint().setStyle(Paint.Style.STROKE);
            db = new LayerDrawable(new Drawable[] { view.layers.getDrawable(0), db, view.layers.getDrawable(1) });
            ld = view.layers = (LayerDrawable)db;
          }
        }
        else
        {
          if (ld.getNumberOfLayers() == 3)
          {
            // remove border
            db = new LayerDrawable(new Drawable[]{view.layers.getDrawable(0), view.layers.getDrawable(2)});
            ld = view.layers = (LayerDrawable)db;
          }
        }
        ((ShapeDrawable) ld.getDrawable(0)).getPaint().setColor(CUtil.parseColor(backColor, owner.tablePrefix));
        // Layer 0 is recoloured on each call before the layer drawable becomes the background.
        view.setBackground(ld);
      }
      else
      {
        if (borderStyle == BorderStyle.STANDARD)
        {
          // rebuild the standard background if missing or currently flat
          if (backgroundState == null || backgroundStateStale)
          {
            backgroundState = new StateListDrawable();
            Resources resources = view.getResources();
            Bitmap bitmap;

            // Each state gets a nine-patch built from its resource bitmap; the wildcard entry is
            // added last because a StateListDrawable uses the first state that matches.
            bitmap = BitmapFactory.decodeResource(resources, cds.CDS.WebService.R.drawable.my_btn_dropdown_pressed);
            backgroundState.addState(new int[] { android.R.attr.state_pressed }, new NinePatchDrawable(resources, new NinePatch(bitmap, bitmap.getNinePatchChunk(), null)));

            bitmap = BitmapFactory.decodeResource(resources, cds.CDS.WebService.R.drawable.my_btn_dropdown_selected);
            backgroundState.addState(new int[] { android.R.attr.state_selected }, new NinePatchDrawable(resources, new NinePatch(bitmap, bitmap.getNinePatchChunk(), null)));

            bitmap = BitmapFactory.decodeResource(resources, cds.CDS.WebService.R.drawable.my_btn_dropdown_disabled_focused);
            backgroundState.addState(new int[]{ android.R.attr.state_focused, -android.R.attr.state_enabled }, new NinePatchDrawable(resources, new NinePatch(bitmap, bitmap.getNinePatchChunk(), null)));

            bitmap = BitmapFactory.decodeResource(resources, cds.CDS.WebService.R.drawable.my_btn_dropdown_disabled);
            backgroundState.addState(new int[]{ -android.R.attr.state_enabled }, new NinePatchDrawable(resources, new NinePatch(bitmap, bitmap.getNinePatchChunk(), null)));

            bitmap = BitmapFactory.decodeResource(resources, cds.CDS.WebService.R.drawable.my_btn_dropdown_normal);
            backgroundState.addState(StateSet.WILD_CARD, new NinePatchDrawable(resources, new NinePatch(bitmap, bitmap.getNinePatchChunk(), null)));

            backgroundStateStale = false;
          }
        }
        else // non-standard background
        {
          // Rebuilt only on first use or when switching away from the standard set, as tracked by
          // backgroundStateStale.
          if (backgroundState == null || !backgroundStateStale)
          {
            backgroundState = new StateListDrawable();
            Bitmap bitmap;
            Resources resources = view.getResources();

            // A numeric backColor of zero or more gets the full flat set of states, which the
            // colour filter below then tints; otherwise a single flat image serves every state.
            if (CUtil.StringToInt(backColor) >= 0)
            {
              bitmap = BitmapFactory.decodeResource(resources, cds.CDS.WebService.R.drawable.my_btn_dropdown_flat_pressed);
              backgroundState.addState(new int[]{android.R.attr.state_pressed}, new NinePatchDrawable(resources, new NinePatch(bitmap, bitmap.getNinePatchChunk(), null)));
  
              bitmap = BitmapFactory.decodeResource(resources, cds.CDS.WebService.R.drawable.my_btn_dropdown_flat_selected);
              backgroundState.addState(new int[]{android.R.attr.state_selected}, new NinePatchDrawable(resources, new NinePatch(bitmap, bitmap.getNinePatchChunk(), null)));
  
              bitmap = BitmapFactory.decodeResource(resources, cds.CDS.WebService.R.drawable.my_btn_dropdown_flat_disabled_focused);
              backgroundState.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_enabled}, new NinePatchDrawable(resources, new NinePatch(bitmap, bitmap.getNinePatchChunk(), null)));
  
              bitmap = BitmapFactory.decodeResource(resources, cds.CDS.WebService.R.drawable.my_btn_dropdown_flat_disabled);
              backgroundState.addState(new int[]{-android.R.attr.state_enabled}, new NinePatchDrawable(resources, new NinePatch(bitmap, bitmap.getNinePatchChunk(), null)));
  
              bitmap = BitmapFactory.decodeResource(resources, cds.CDS.WebService.R.drawable.my_btn_dropdown_flat_normal);
              backgroundState.addState(StateSet.WILD_CARD, new NinePatchDrawable(resources, new NinePatch(bitmap, bitmap.getNinePatchChunk(), null)));
            }
            else
            {
              bitmap = BitmapFactory.decodeResource(resources, cds.CDS.WebService.R.drawable.my_btn_dropdown_flat);
              backgroundState.addState(StateSet.WILD_CARD, new NinePatchDrawable(resources, new NinePatch(bitmap, bitmap.getNinePatchChunk(), null)));
            }
            backgroundStateStale = true;    // background state is now the non-standard one
          }
        }
        // switch in backgroundState - whichever type
        view.setBackgroundDrawable(backgroundState);
        
        // modify color of background
        if (CUtil.StringToInt(backColor) >= 0)
        {
          // MULTIPLY tints the background with the parsed colour while keeping the image's
          // shading.
          if (view != null) ((Drawable) view.getBackground()).setColorFilter(CUtil.parseColor(backColor, owner.tablePrefix), PorterDuff.Mode.MULTIPLY);
        }
      }
    }

    reset();  // must realign custom background picture
  }

  @Override
  public void setText(String pValue)
  {
    shownText = pValue;
  }

  @Override
  public void setEditable(boolean pEnabled)
  {
    // Records whether the state really changes; among the border styles only NONE depends on
    // enabled, so only then are the padding and background rebuilt.
    boolean sneaky = enabled != pEnabled;
    enabled = pEnabled;

    if (view != null)
    {
      view.setEnabled(pEnabled);
      container.linkFocusOrder();
    }

    enabled = pEnabled;

    if (sneaky)
    {
      if (borderStyle == BorderStyle.NONE) setBorderStyle(borderStyle);
    }

  }


  @Override
  public void requestFocus()
  {
    if (view != null)
    {
      view.requestFocus();
    }
  }  

}
