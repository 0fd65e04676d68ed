/*
 * Shows a form field as a grid of radio buttons whose labels and values come from the form's
 * stored answers, from a database table or query, or from the same control on the previous page.
 * loadOptions fills the parallel optionLabels and optionValues arrays and then has buildButtons
 * create one RadioOptionButton per option inside layoutView on the UI thread. While detached the
 * value lives in tag. Once buttons exist, the value comes from selectedIndex, which the check
 * listener keeps current and pushes into bound variables. Geometry is kept per layoutIndex in
 * rects and converted to pixels whenever the view is placed or rebuilt; attachTo reapplies every
 * stored property, so setters such as setForeColor, setBackColor and setBorderStyle only record
 * their value while detached.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CompoundButton;
import android.widget.TableRow;

public class RadioGroupControl extends FormControl2 {

    /**
     * Number of options in use; every loop over the option arrays and the buttons stops here
     * rather than at an array length.
     */
    int optionCount = 0;
    /**
     * Parallel to optionLabels and to radioButtons: entry i of each describes the same option, and
     * getValue returns optionValues[selectedIndex].
     */
    String[] optionValues = null;
    String[] optionLabels = null;
    /**
     * 2 or 3 adds the answers read from the MFPGR table; 2 puts them before any table rows, 3
     * after them.
     */
    int sourceMode = 0;
    /**
     * 2 reads labelColumn and optionally valueColumn from singleTableName, 3 runs sourceQuery; any
     * other value leaves only the answers selected by sourceMode.
     */
    int tableMode = 0;
    String sourceTable = "";
    /**
     * Passed to connect only when tableMode is 3; tableMode 2 connects with the owner's
     * tablePrefix instead.
     */
    String tablePrefix = "";
    String valueColumn = "";
    String labelColumn = "";
    /**
     * Only the exact string "2.4" selects the buildClause path for the where and order clauses;
     * any other value uses evaluateSql.
     */
    String dbVersion = "";
    String whereClause = "";
    String orderClause = "";
    String singleTableName = "";
    String sourceQuery = "";
    /**
     * -1 means nothing is checked; getValue and getShownText both treat a negative value as no
     * selection.
     */
    int selectedIndex = -1;
    /**
     * Buttons per table row; buildButtons divides the control width by it and uses it to work out
     * the row count.
     */
    int columnCount;
    /**
     * The same array is stored in layoutView.cells, so attachTo can take the buttons back from a
     * reused view. Null while detached, which makes getValue fall back to tag.
     */
    RadioOptionButton[] radioButtons = null;
    /**
     * Set while setValue or selectIndex change check states on the UI thread, so the check
     * listener can tell those changes from a tap.
     */
    boolean updatingSelection = false;

    /**
     * Read by the listeners each time an event happens; setEventFlags sets them from a token list,
     * and all three start enabled.
     */
    boolean fireOnFocus = true;
    boolean fireOnBlur = true;
    boolean fireOnCheck = true;

    /**
     * Computed by refresh and handed, with textStyle, to each button as buildButtons creates it.
     */
    Typeface typeface;
    int textStyle;

    public LockableTableLayout layoutView = null;

    public RadioGroupControl()
    {
        // Type code 4 matches the page list typeFourItems that restoreFromCache searches for a
        // control with the same ordinal.
        this.typeCode = 4;
        this.layer = 0;
        // One box per layoutIndex value, 0 and 1; every geometry getter and setter indexes it with
        // the owner's current layoutIndex.
        this.rects= new BoxRect[2];
        this.rects[0]=new BoxRect();
        this.rects[1]=new BoxRect();

        this.caption = "";
        this.updatingSelection = false;
    }

    @Override
    public void setX(int left)
    {
        // Design coordinates are scaled only when layoutIndex is 1 and layoutMode is 2. The value
        // is then stored in the rect selected by layoutIndex, so rects holds one box per
        // layoutIndex value, 0 or 1.
        if (this.owner.layoutIndex == 1) {
            if(CDadosCarregados.layoutMode == 2)
            {
                left = this.owner.scaleWidthValue(left);
            }
        }
        this.rects[this.owner.layoutIndex].setX(left);
        if (this.layoutView != null)
        {
            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)
                    this.layoutView.getLayoutParams();
            // The second convertCoordinates argument is 1 for x and width and 2 for y and height,
            // here and throughout the class.
            layoutParams.x = this.owner.convertCoordinates(left, 1);
            this.layoutView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setY(int top)
    {
        // Same scaling rule as setX, using the height scale for the vertical axis.
        if (this.owner.layoutIndex == 1) {
            if(CDadosCarregados.layoutMode == 2)
            {
                top = this.owner.scaleHeightValue(top);
            }
        }
        this.rects[this.owner.layoutIndex].setY(top);
        if (this.layoutView != null)
        {
            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)
                    layoutView.getLayoutParams();
            layoutParams.y = this.owner.convertCoordinates(top, 2);
            layoutView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setAlignment(Alignment alignment)
    {
        // Only records the alignment; no view property is changed here.
        this.anchorPosition = alignment;
    }

    /**
     * Sets the text color of every option.
     */
    @Override
    public void setForeColor(String caption)
    {
        this.foreColor = caption;
        if (this.layoutView == null)
        {
            return;
        }
        // Parsed once and applied to each existing button; buttons created later take foreColor in
        // buildButtons.
        int htmlColor = CUtil.parseColor(caption, this.owner.tablePrefix);
        for (int i = 0; i < this.optionCount; i++)
        {
            this.radioButtons[i].setTextColor(htmlColor);
        }
    }

    /**
     * Checks the option whose value equals the given one.
     */
    @Override
    public void setValue(final String basedField)
    {
        // Stored before the early return so getValue still reports it while detached or before
        // options load, and attachTo reapplies it.
        this.tag = basedField;
        if (this.optionValues == null)
        {
            return;
        }
        if (this.radioButtons != null) {
            // Each setChecked(true) fires the check listener, which unchecks the others, sets
            // selectedIndex and writes bound variables. With duplicate values the last matching
            // option ends up checked. If nothing matches, every button is unchecked and
            // selectedIndex stays -1.
            CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
                @Override
                public void run() {
                    updatingSelection = true;
                    selectedIndex = -1;
                    for (int i = 0; i < optionCount; i++)
                    {
                        if (optionValues[i].equals(basedField))
                        {
                            radioButtons[i].setChecked(true);
                            selectedIndex = i;
                        }
                        else
                        {
                            radioButtons[i].setChecked(false);
                        }
                    }
                    // Cleared only after the whole loop, so none of the checks made here raise the
                    // X6 event.
                    updatingSelection = false;
                }
            });
        }
    }

    @Override
    public void setWidth(int width)
    {
        if (this.owner.layoutIndex == 1) {
            if(CDadosCarregados.layoutMode == 2)
            {
                width = this.owner.scaleWidthValue(width);
            }
        }
        this.rects[this.owner.layoutIndex].setWidth(width);
        if (this.layoutView != null)
        {
            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)
                    this.layoutView.getLayoutParams();
            layoutParams.width = this.owner.convertCoordinates(width, 1);
            this.layoutView.setLayoutParams(layoutParams);
        }
        // Each button's size is a share of the control's size, so the buttons are recreated to
        // fit; rebuildView keeps the selected value.
        this.rebuildView();
    }

    @Override
    public void setHeight(int height)
    {
        if (this.owner.layoutIndex == 1) {
            if(CDadosCarregados.layoutMode == 2)
            {
                height = this.owner.scaleHeightValue(height);
            }
        }
        this.rects[this.owner.layoutIndex].setHeight(height);
        if (this.layoutView != null)
        {
            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)
                    this.layoutView.getLayoutParams();
            layoutParams.height = this.owner.convertCoordinates(height, 2);
            this.layoutView.setLayoutParams(layoutParams);
        }
        this.rebuildView();
    }

    /**
     * Recomputes the typeface and the bold/italic style.
     */
    @Override
    public void refresh()
    {
        // fontStyle 4 and 6 give BOLD|ITALIC, 1 and 5 give BOLD, 3 and 7 give ITALIC, and any
        // other code, such as 0 or 2, stays NORMAL.
        this.textStyle = Typeface.NORMAL;
        if (this.fontStyle == 1 || this.fontStyle == 4 || this.fontStyle == 5 || this.fontStyle == 6)
        {
            this.textStyle |= Typeface.BOLD;
        }
        if (this.fontStyle == 3 || this.fontStyle == 4 || this.fontStyle == 6 || this.fontStyle == 7)
        {
            this.textStyle |= Typeface.ITALIC;
        }
        // The typeface gets the raw fontStyle code, while textStyle carries the decoded bold and
        // italic bits used in buildButtons.
        this.typeface = CUtil.CreateTypeface(this.fontName, this.fontStyle, this.owner.tablePrefix);
    }

    @Override
    public void setViewShown(boolean enabled)
    {
        if (this.layoutView != null)
        {
            // This toggles visibility, not input. Input is governed by setEditable.
            this.layoutView.setVisibility(enabled ? View.VISIBLE: View.INVISIBLE);
            this.container.linkFocusOrder();
        }
    }

    /**
     * Creates one radio button per option, laid out in rows of columnCount buttons.
     */
    void buildButtons()
    {
        // Returns early while detached; attachTo, rebuildView and the load paths call it again
        // once a view exists.
        if (this.layoutView == null)
        {
            return;
        }
        // Pixel size of the box for the current layout; every button gets an equal share of it.
        int maxWidth = this.owner.convertCoordinates(
                this.rects[this.owner.layoutIndex].getWidth(), 1);
        int maxHeight = this.owner.convertCoordinates(
                this.rects[this.owner.layoutIndex].getHeight(), 2);
        // A new array replaces any previous one, and layoutView.cells is pointed at it so both
        // stay the same array.
        this.radioButtons = new RadioOptionButton[this.optionCount];
        this.layoutView.cells = this.radioButtons;
        // index is advanced only by the inner loop, one step per cell, so each pass of the outer
        // loop fills one row of columnCount cells.
        for (int index = 0; index < this.optionCount;)
        {
            TableRow row = new TableRow(this.owner);
            for (int row2 = 0; row2 < this.columnCount; row2++)
            {
                if (index < this.optionCount)
                {
                    this.radioButtons[index] = new RadioOptionButton(this.owner);
                    // cellRow holds the option's index in the arrays, which the check listener
                    // copies into selectedIndex.
                    this.radioButtons[index].cellRow = index;
                    this.radioButtons[index].setText(this.optionLabels[index]);
                    this.radioButtons[index].setWidth(maxWidth / this.columnCount);
                    // Example: 5 options, columnCount 2 and a 200 by 90 pixel box give ceil(5 / 2)
                    // = 3 rows, so each button is 100 wide and 30 tall, and the rows hold options
                    // 0-1, 2-3 and 4.
                    this.radioButtons[index].setHeight(maxHeight / (int)Math.ceil((double)this.optionCount / (double)this.columnCount)) ;
                    this.radioButtons[index].setFocusable(true);
                    this.radioButtons[index].setTypeface(this.typeface, this.textStyle);
                    this.radioButtons[index].setTextSize(CDadosCarregados.textSizeUnit, this.owner.convertValue(this.fontSizes[this.owner.layoutIndex]));
                    this.radioButtons[index].setTextColor(CUtil.parseColor(this.foreColor, this.owner.tablePrefix));
                    // Any exception from parsing or applying the colour is ignored, and the button
                    // keeps its default background.
                    try
                    {
                        this.radioButtons[index].setBackgroundColor(CUtil.parseColor(this.backColor, this.owner.tablePrefix));
                    }
                    catch (Exception ex)
                    {

                    }
                    // Uses the stored enabled flag so buttons rebuilt after setEditable keep the
                    // same state.
                    this.radioButtons[index].setEnabled(this.enabled);
                    // A check unchecks every other button, which fires this listener again with
                    // isChecked false, and those calls do nothing.
                    this.radioButtons[index].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton button, boolean isChecked)
                        {
                            if (isChecked)
                            {
                                for (int index = 0; index < optionCount; index++)
                                {
                                    if (button != radioButtons[index])
                                    {
                                        radioButtons[index].setChecked(false);
                                    }
                                    else
                                    {
                                        // The loop compares button identity, so the tapped
                                        // button's own cellRow becomes the selection.
                                        selectedIndex = radioButtons[index].cellRow;
                                    }
                                }
                                // The bound variables are updated on every check, including
                                // programmatic ones from setValue and selectIndex. Only the form
                                // event below is suppressed by updatingSelection.
                                notifyDataChanged(true);
                                // updatingSelection is true while setValue or selectIndex change the
                                // check state, so X6 fires only for a check made by the user.
                                if ((fireOnCheck) && (!updatingSelection))
                                {
                                    ActionDialog actionDialog = new ActionDialog(new Handler(), owner);
                                    actionDialog.runEvent(owner.formId, ordinal, "X6");
                                }
                            }
                        }
                    });
                    // The focus listener is attached only if X2 or X3 was enabled when the buttons
                    // were built; enabling one of them later through setEventFlags takes effect
                    // after the next rebuild.
                    if ((this.fireOnFocus) || (this.fireOnBlur))
                    {
                        this.radioButtons[index].setOnFocusChangeListener(new View.OnFocusChangeListener()
                        {
                            @Override
                            public void onFocusChange(View view, boolean hasFocus)
                            {
                                if ((hasFocus) && (fireOnFocus))
                                {
                                    ActionDialog actionDialog = new ActionDialog(new Handler(), owner);
                                    actionDialog.runEvent(owner.formId, ordinal, "X2");
                                }
                                if ((!hasFocus) && (fireOnBlur))
                                {
                                    ActionDialog actionDialog = new ActionDialog(new Handler(), owner);
                                    actionDialog.runEvent(owner.formId, ordinal, "X3");
                                }
                            }
                        });
                    }
                    row.addView(this.radioButtons[index]);
                }
                // Advances even for empty cells in the last row, which is what pushes index past
                // optionCount and ends the outer loop.
                index++;
            }
            if (this.layoutView != null)
            {
                this.layoutView.addView(row);
            }
        }
    }

    /**
     * Loads the options from the answers table and/or a database table.
     * Returns an error message, or an empty string on success.
     */
    String loadOptions() {
        // Old rows are removed on the UI thread before any option source is read.
        if (this.layoutView != null) {
            CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
                @Override
                public void run() {
                    layoutView.removeAllViews();
                }
            });
        }
        // Counting restarts at zero because table rows are later added to this count with +=.
        optionCount = 0;
        selectedIndex = -1;
        // A shadow control first tries to copy the options from the previous page; if no copy is
        // found, it falls through to the database.
        if (shadow)
        {
            if (restoreFromCache())
            {
                return "";
            }
        }
        // TempVars carries the project variables and a zeroed error state for the clause and query
        // evaluation below.
        TempVars tempVars = new TempVars();
        tempVars.errorState = new ErrorState();
        tempVars.errorState.status = 0;
        tempVars.errorState.code = 0;
        tempVars.errorState.message = "";
        tempVars.errorState.details = "";
        tempVars.subProjectPrefix = this.owner.tablePrefix;
        VariableList variableList = new VariableList(null);
        StringVariableList stringVariableList = new StringVariableList(null);
        CDadosCarregados.loadProjectVariables(tempVars.subProjectPrefix, variableList, stringVariableList);
        tempVars.variaveisProject = variableList.value;
        tempVars.variaveisStringProject = stringVariableList.values;

        DbCursor cursor = new DbCursor(CDadosCarregados.database);
        String sql = "";
        DbConnection connection = new DbConnection();
        DialogHelper numericUtil = new DialogHelper(this.owner);

        if (this.sourceMode == 2 || this.sourceMode == 3)
        {
            // Reads this form's answers for this control's ordinal in PGRPOS order;
            // readCursorOptions takes the first column as the value and the second as the label.
            sql = "Select PGRRSP, PGRSCR, PGRPOS From " +
                    this.owner.tablePrefix + "MFPGR Where PGRIDJ = " +
                    this.owner.formId + " And PGRIDC = " +
                    CUtil.intToString(this.ordinal) +
                    " Order By PGRPOS";
            // The cursor is closed before the error message is returned.
            if (!cursor.open(sql))
            {
                cursor.close();
                return "Error reading possible answers from the Data Base!\r\n" + cursor.lastError;
            }
            // The row count is taken before the table branch, so the arrays can be sized for
            // answers and table rows together.
            this.optionCount = cursor.getRowCount();
        }
        if (this.tableMode != 2 && this.tableMode != 3)
        {
            if (this.sourceMode == 2 || this.sourceMode == 3)
            {
                // With zero answers no arrays are allocated, and readCursorOptions finds no rows
                // to write.
                if (this.optionCount > 0)
                {
                    this.optionValues = new String[this.optionCount];
                    this.optionLabels = new String[this.optionCount];
                }
                IntHolder index = new IntHolder(0);
                this.readCursorOptions(cursor, index);
            }
        }
        else
        {
            boolean fieldsOK = true;
            if (this.tableMode == 2 || this.tableMode == 3)
            {
                // tableMode 2 connects with the owner's prefix and singleTableName, 3 with
                // tablePrefix and sourceTable.
                if (this.tableMode == 2)
                {
                    fieldsOK = connection.connect(
                            this.owner.tablePrefix, "",
                            this.singleTableName,
                            true);
                }
                else
                {
                    fieldsOK = connection.connect(
                            this.tablePrefix, this.sourceTable,
                            "",
                            true);
                }
                // A failed connection returns before any query text is built.
                if (!fieldsOK)
                {
                    cursor.close();
                    return "Error reading the tables from the Data Base!\r\n" + connection.lastError;
                }
            }
            boolean isValueColumnSpecified;
            if (tableMode == 2) {
                // When valueColumn is empty, only the label column is selected and it also serves
                // as each option's value.
                isValueColumnSpecified = !valueColumn.equals("");
                // Example: labelColumn NAME, an empty valueColumn, table T, no quoting, no nolock
                // and an empty connection prefix give "Select NAME From T"; with quoteIdentifiers
                // each name is wrapped in double quotes.
                String quote = connection.quoteIdentifiers ? "\"" : "";
                String field = "Select " +
                        quote +
                        this.labelColumn +
                        quote;
                if (isValueColumnSpecified)
                {
                    field += ", " + quote +
                            this.valueColumn +
                            quote;
                }
                sql = field + " From " +
                        connection.tablePrefix +
                        quote +
                        this.singleTableName +
                        quote;
                if (connection.useNoLock)
                {
                    sql += " WITH (nolock)";
                }
                StringHolder dbNomeTabela = new StringHolder("");
                if (this.dbVersion.equals("2.4"))
                {
                    dbNomeTabela.value = sql;
                    // Both calls receive the holder seeded with the current query, and sql is
                    // reloaded from it after both have run.
                    String orderByClause = numericUtil.buildClause(
                            this.orderClause, dbNomeTabela,
                            connection.quoteIdentifiers,
                            connection.useNoLock,
                            connection.tablePrefix,
                            tempVars
                    );
                    String whereClause = numericUtil.buildClause(
                            this.whereClause, dbNomeTabela,
                            connection.quoteIdentifiers,
                            connection.useNoLock,
                            connection.tablePrefix,
                            tempVars
                    );
                    sql = dbNomeTabela.value;
                    String Where2 = whereClause;
                    if (!Where2.equals(""))
                    {
                        Where2 = Where2.trim();
                        // A clause that already starts with ORDER BY / GROUP BY is appended without "Where"
                        if (!CUtil.Left(Where2, 8).equalsIgnoreCase("ORDER BY") &&
                                !CUtil.Left(Where2, 8).equalsIgnoreCase("GROUP BY") &&
                                !CUtil.Left(Where2, 9).equalsIgnoreCase("ORDER  BY") &&
                                !CUtil.Left(Where2, 9).equalsIgnoreCase("GROUP  BY"))
                        {
                            sql += " Where " + Where2;
                        }
                        else
                        {
                            sql += " " + Where2;
                        }
                    }
                    // The order clause is appended after the where or group part, with its
                    // surrounding spaces trimmed.
                    if (!orderByClause.equals(""))
                    {
                        sql += " Order By " + orderByClause.trim();
                    }
                }
                else
                {
                    if (!this.whereClause.equals(""))
                    {
                        // evaluateSql may also rewrite the query through the holder, so sql is
                        // reloaded from it below.
                        dbNomeTabela.value = sql;
                        String whereClause = numericUtil.evaluateSql(
                                this.whereClause, tempVars, 1, 1, dbNomeTabela,
                                connection.quoteIdentifiers,
                                connection.useNoLock,
                                connection.tablePrefix,
                                null, 0, null, 0
                        );
                        sql = dbNomeTabela.value;
                        if (!whereClause.equals(""))
                        {
                            sql += " Where " + whereClause;
                        }
                    }
                    // The order clause is evaluated without the query holder, so it cannot rewrite
                    // sql.
                    if (!this.orderClause.equals(""))
                    {
                        String orderByClause = numericUtil.evaluateSql(
                                this.orderClause, tempVars, 1, 1, null,
                                true, false, "", null, 0, null, 0);
                        if (!orderByClause.equals(""))
                        {
                            sql += " Order By " + orderByClause;
                        }
                    }
                }
            }
            else
            {
                // tableMode 3 evaluates sourceQuery into the full statement, whose first column is
                // the label and second the value.
                sql = numericUtil.evaluateSql(this.sourceQuery, tempVars, 1, 1, null, true, false, "", null, 0, null, 0);
                isValueColumnSpecified = true;
            }
            if (!connection.Execute(sql))
            {
                return "Error filling the radio button group!\r\n" + connection.lastError;
            }
            // Example: 2 answers and 3 table rows give optionCount 5; if sourceMode is neither 2
            // nor 3, optionCount is just the 3 rows.
            this.optionCount += connection.GetRecordCount();
            if (this.optionCount > 0)
            {
                this.optionValues = new String[this.optionCount];
                this.optionLabels = new String[this.optionCount];
            }
            IntHolder index = new IntHolder(0);
            // The shared index places answers first for sourceMode 2: answers at 0-1 and rows at
            // 2-4 in the example above. For sourceMode 3 the rows take 0-2 and the answers 3-4.
            if (this.sourceMode == 2)
            {
                this.readCursorOptions(cursor, index);
            }
            // Table rows put the label in column 0, unlike the answers cursor, where column 1 is
            // the label.
            connection.MoveFirst();
            while (!connection.IsEOF())
            {
                this.optionLabels[index.value] = connection.GetFieldValueString(0);
                if (isValueColumnSpecified)
                {
                    this.optionValues[index.value] = connection.GetFieldValueString(1);
                }
                else
                {
                    this.optionValues[index.value] = connection.GetFieldValueString(0);
                }
                index.value++;
                connection.MoveNext();
            }
            if (this.sourceMode == 3)
            {
                this.readCursorOptions(cursor, index);
            }
            // The connection is freed once all rows have been copied into the arrays.
            connection.FreeConnection();
        }
        // Buttons are built on the UI thread only after both arrays are complete.
        CUtil.runOnUiThread(true, this.owner.uiHandler, new UiAction()
        {
            @Override
            public void run()
            {
                buildButtons();
            }
        });
        cursor.close();
        return "";
    }

    /**
     * Copies the options of the same control from the previous page, if there is one.
     */
    boolean restoreFromCache()
    {
        // Only a control inside a paged container has a previous page to copy from.
        if (this.container.parentItem != null)
        {
            int pageNumber = this.container.parentItem.getSelectedIndex();
            // On the first page, index 0, there is nothing to copy, so the method returns false
            // and loadOptions reads the database.
            if (pageNumber > 0)
            {
                FormPage formPage = this.container.parentItem.getPageAt(pageNumber - 1);
                if (formPage != null)
                {
                    int controlCount = formPage.typeFourCount;
                    RadioGroupControl[] controlArray = formPage.typeFourItems;
                    for (int i = 0; i < controlCount; i++)
                    {
                        // Controls are matched by ordinal, not by position in the page. Only the
                        // record page before the selected one is searched.
                        if (controlArray[i].ordinal == this.ordinal)
                        {
                            // Fresh arrays are allocated and filled element by element, so this
                            // control never shares the other page's arrays.
                            this.optionCount = controlArray[i].optionCount;
                            this.optionValues = null;
                            this.optionLabels = null;
                            if (this.optionCount > 0)
                            {
                                this.optionValues = new String[this.optionCount];
                                this.optionLabels = new String[this.optionCount];
                            }
                            for (int k = 0; k < this.optionCount; k++)
                            {
                                this.optionLabels[k] = controlArray[i].optionLabels[k];
                                this.optionValues[k] = controlArray[i].optionValues[k];
                            }
                            // While detached only the data is copied; attachTo builds the buttons
                            // later, because optionCount is then above zero.
                            if (this.layoutView != null)
                            {
                                if (this.optionCount == 0)
                                {
                                    CUtil.runOnUiThread(true, this.owner.uiHandler, new UiAction()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            layoutView.removeAllViews();
                                        }
                                    });
                                }
                                else
                                {
                                    CUtil.runOnUiThread(true, this.owner.uiHandler, new UiAction()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            buildButtons();
                                        }
                                    });
                                }
                            }
                            // Returns true on any ordinal match, even with zero options, so
                            // loadOptions skips the database in that case.
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Appends every cursor row at optionIndex and advances it, so a caller can continue filling
     * the same arrays afterwards; the arrays must already hold room for these rows. The cursor is
     * rewound first because it may have been read before.
     */
    void readCursorOptions(DbCursor dbCursor, IntHolder optionIndex)
    {
        dbCursor.moveFirst();
        while (!dbCursor.isEof())
        {
            this.optionLabels[optionIndex.value] = dbCursor.get(1);
            this.optionValues[optionIndex.value] = dbCursor.get(0);
            optionIndex.value++;
            dbCursor.moveNext();
        }
    }

    void rebuildView()
    {
        // The value is captured before the buttons are replaced, because getValue reads
        // selectedIndex from the current buttons. setValue then re-checks it on the new buttons.
        final String selectedValue = this.getValue();

        if (this.layoutView != null)
        {
            this.layoutView.removeAllViews();
        }
        this.buildButtons();
        this.setValue(selectedValue);
    }

    /**
     * Checks the option at the given 1-based position; 0 clears the selection.
     */
    public void selectIndex(final int optionIndex)
    {
        // Example with 3 options: selectIndex(3) gives targetIndex 2 and checks the last option,
        // selectIndex(4) gives 3 and is ignored, and selectIndex(0) clears the selection.
        final int targetIndex = optionIndex - 1;
        // Out-of-range positions and calls made while no buttons exist are ignored without any
        // change.
        if (targetIndex < -1 || targetIndex >= optionCount || this.radioButtons == null)
        {
            return;
        }
        CUtil.runOnUiThread(true, owner.uiHandler, new UiAction()
        {
            @Override
            public void run()
            {
                updatingSelection = true;
                if (targetIndex == -1)
                {
                    // Cleared explicitly, because unchecking a button does not touch selectedIndex
                    // in the check listener.
                    selectedIndex = -1;
                    for (int i = 0; i < optionCount; i++)
                    {
                        radioButtons[i].setChecked(false);
                    }
                }
                else
                {
                    // selectedIndex is not set here; the check listener sets it when the target
                    // button becomes checked.
                    for (int i = 0; i < optionCount; i++)
                    {
                        if (i == targetIndex)
                        {
                            radioButtons[i].setChecked(true);
                        }
                        else
                        {
                            radioButtons[i].setChecked(false);
                        }
                    }
                }
                updatingSelection = false;
            }
        });
    }

    void notifyDataChanged(boolean changeTable)
    {
        // A row in 0-999 and a column in 0-99 are written independently, so a control bound to
        // both updates both with the same value.
        if (this.dataRow >= 0 && this.dataRow < 1000)
        {
            // The sixth argument is true unless mode is 2; the first call passes null where the
            // second passes the owner.
            CDadosCarregados.setVariable(
                    null, null, this.dataRow, this.getValue(),
                    true, this.mode != 2, this.owner.tablePrefix);
        }
        if (this.dataCol >= 0 && this.dataCol < 100)
        {
            CDadosCarregados.setVariable(
                    this.owner, null, this.dataCol, this.getValue(),
                    true, this.mode != 2, this.owner.tablePrefix);
        }
    }

    public void setViewId(int id)
    {
        // layoutView must already exist; attachTo calls this only after creating a new view.
        this.viewId = id;
        this.layoutView.setId(id);
    }

    /**
     * Enables only the events (X2 focus, X3 blur, X6 check) listed in the given tokens.
     */
    @Override
    public void setEventFlags(String hint)
    {
        // All three flags are cleared first, so an empty hint disables focus, blur and check
        // events alike.
        this.fireOnFocus = false;
        this.fireOnBlur = false;
        this.fireOnCheck = false;
        if (hint.equals(""))
        {
            return;
        }
        CMyToken token = new CMyToken(hint, CDadosCarregados.tokenSeparator);
        while (token.HasTokens())
        {
            String tokenValue = token.GetNextToken();
            // Tokens match case-insensitively and unknown ones are skipped; for example, the
            // tokens x2 and X6 enable focus and check events but leave blur disabled.
            if (tokenValue.equalsIgnoreCase("X2"))
            {
                this.fireOnFocus = true;
                continue;
            }
            if (tokenValue.equalsIgnoreCase("X3"))
            {
                this.fireOnBlur = true;
                continue;
            }
            if (tokenValue.equalsIgnoreCase("X6"))
            {
                this.fireOnCheck = true;
            }
        }
    }

    @Override
    public int getWidth()
    {
        // Returns the stored value for the current layout, before any pixel conversion.
        return this.rects[this.owner.layoutIndex].getWidth();

    }

    @Override
    public int getX()
    {
        return this.rects[this.owner.layoutIndex].getX();

    }

    @Override
    public int getY()
    {
        return this.rects[this.owner.layoutIndex].getY();

    }

    @Override
    public int getItemCount()
    {
        // Counts loaded options whether or not buttons have been built for them.
        return this.optionCount;
    }

    @Override
    public int getHeight()
    {
        return this.rects[this.owner.layoutIndex].getHeight();

    }

    @Override
    public View getView()
    {
        return this.layoutView;
    }

    @Override
    public boolean attachTo(AbsoluteLayout viewHolder, int viewId, Context context, View existingView)
    {
        // detach first saves the current selection into tag, so moving to another holder keeps the
        // value.
        if (this.layoutView != null)
        {
            this.detach();
        }
        if (existingView == null)
        {
            this.layoutView = new LockableTableLayout(this.owner, context);

        }
        else
        {
            // A reused view hands back the buttons it already holds through cells.
            this.layoutView = (LockableTableLayout)existingView;
            this.radioButtons = this.layoutView.cells;
        }
        // Buttons are rebuilt only when options exist; with zero options a reused view keeps
        // whatever rows it had.
        if (this.optionCount > 0 )
        {
            this.rebuildView();
        }
        this.layoutView.setFocusable(true);
        this.layoutView.setFocusableInTouchMode(true);
        this.setVisible(this.visible);
        this.setAlignment(this.anchorPosition);
        this.setForeColor(this.foreColor);
        this.setBackColor(this.backColor);
        this.setOpacity(this.opacity);
        this.setEditable(this.enabled);
        this.refresh();
        this.setBorderStyle(this.borderStyle);
        // Applied after the buttons exist, so the value saved in tag is checked again on them.
        this.setValue(this.tag);
        if (existingView == null)
        {
            // The id is set before the view is added to the holder, using the same viewId.
            this.setViewId(viewId);

            viewHolder.addView(this.getView(), viewId,
                    new AbsoluteLayout.LayoutParams(
                    this.owner.convertCoordinates(this.rects[this.owner.layoutIndex].getWidth(), 1),
                    this.owner.convertCoordinates(this.rects[this.owner.layoutIndex].getHeight(), 2),
                    this.owner.convertCoordinates(this.rects[this.owner.layoutIndex].getX(), 1),
                    this.owner.convertCoordinates(this.rects[this.owner.layoutIndex].getY(), 2)));
        }
        else
        {
            // A reused view is already in a holder, so only its position and size are updated.
            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)
                    this.layoutView.getLayoutParams();
            layoutParams.x = this.owner.convertCoordinates(this.rects[this.owner.layoutIndex].getX(), 1);
            layoutParams.y = this.owner.convertCoordinates(this.rects[this.owner.layoutIndex].getY(), 2);
            layoutParams.width = this.owner.convertCoordinates(this.rects[this.owner.layoutIndex].getWidth(), 1);
            layoutParams.height = this.owner.convertCoordinates(this.rects[this.owner.layoutIndex].getHeight(), 2);
            this.layoutView.setLayoutParams(layoutParams);
        }
        return true;
    }

    @Override
    public boolean detach()
    {
        // Saved before radioButtons is cleared, so getValue keeps returning it while detached.
        this.tag = this.getValue();
        this.layoutView = null;
        this.radioButtons = null;
        return true;
    }

    @Override
    public String getValue()
    {
        if (this.radioButtons == null)
        {
            return this.tag;
        }
        else
        {
            // A selection of -1, or one past the current option count, yields an empty string.
            if (this.selectedIndex < 0 || this.selectedIndex >= this.optionCount)
            {
                return "";
            }
            else
            {
                return this.optionValues[this.selectedIndex];
            }
        }
    }

    @Override
    public String getShownText(){
        // The label comes from the button text rather than from optionLabels.
        int i = this.selectedIndex;
        // shownText doubles as storage for the selected label and is overwritten on each call.
        if (i < 0) {
            this.shownText = "";
        }
        else
        {
            RadioOptionButton[] radioOptionButtonArr = this.radioButtons;
            this.shownText = radioOptionButtonArr[i] != null ? radioOptionButtonArr[i].getText().toString() : "";
        }
        return this.shownText;
    }
    /**
     * Resets the layout of the control.
     *
     */
    @Override
    public void reset()
    {
        if (this.layoutView != null)
        {
            this.refresh();
            int index = this.owner.layoutIndex;
            // New parameters are built from the current layoutIndex, so a layout switch
            // repositions and resizes the view.
            AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                    this.owner.convertCoordinates(this.rects[index].getWidth(), 1),
                    this.owner.convertCoordinates(this.rects[index].getHeight(), 2),
                    this.owner.convertCoordinates(this.rects[index].getX(), 1),
                    this.owner.convertCoordinates(this.rects[index].getY(), 2));
            this.layoutView.setLayoutParams(layoutParams);
        }
        // Runs even when detached; buildButtons then returns early and setValue only stores the
        // value.
        this.rebuildView();
    }

    /**
     * Sets the background color of every option.
     */
    @Override
    public void setBackColor(String color)
    {

        this.backColor = color;
        if (this.layoutView == null)
        {
            return;
        }
        int htmlColor = CUtil.parseColor(color, this.owner.tablePrefix);
        for (int i = 0; i < this.optionCount; i++) {
            try {
                // An exception on any button is ignored, and the loop moves on to the next one.
                this.radioButtons[i].setBackgroundColor(htmlColor);
            }
            catch (Exception ex) {
            }
        }
    }

    @Override
    public void setBorderStyle(BorderStyle style)
    {
        this.borderStyle = style;
        if (this.layoutView == null)
        {
            return;
        }
        // With the standard border the layout background is made fully transparent; other styles
        // leave the background unchanged.
        this.layoutView.showBorder = this.borderStyle == BorderStyle.STANDARD;
        if (this.borderStyle == BorderStyle.STANDARD)
        {
            this.layoutView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        }
    }

    @Override
    public void setText(String linkField)
    {
        // Only stored; the next getShownText call overwrites it from the current selection.
        this.shownText = linkField;
    }

    @Override
    public void setEditable(boolean enabled)
    {
        for (int i = 0; i < this.optionCount; i++)
        {
            this.radioButtons[i].setEnabled(enabled);
        }
        // Stored so that buttons created later by buildButtons get the same enabled state.
        this.enabled = enabled;
        this.container.linkFocusOrder();
    }

    @Override
    public void requestFocus() {
        if (this.layoutView != null) {
            // Focus goes to the table layout itself, not to a particular option.
            this.layoutView.requestFocus();
        }
    }

}
