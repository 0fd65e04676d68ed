/*
 * Shows the rows of a database query as a scrolling grid, with one FormPage per row, inside a
 * leanback HorizontalGridView or VerticalGridView fed by a GridAdapter. loadRecords resets all
 * state, builds the SQL from MFPTD metadata (prepareQuery) or from baseSql through DialogHelper,
 * and runs it on a DbConnection. fillRecords then builds each record with createRecord, copies
 * column values through the fieldIds, fieldTypes and fieldIndexes maps that loadFieldMetadata
 * fills, and posts batched insert notices to the UI thread. Loading can run on its own thread, so
 * readers block in waitForRecord or waitForLoading, and per-record events can be queued on an
 * executor. loadFieldMetadata must run before any record is created, because it opens the cursors
 * that createRecord passes to FormPage.load.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RecordGridControl extends FormControl2 {
    /**
     * Values of queryMode; loadRecords returns at once for SQLTABLE and for 0, and only SQLLOOPER
     * builds its SELECT from MFPTD rows.
     */
    private static final int SQLTABLE = 1;
    private static final int SQLLOOPER = 2;
    private static final int SQLCURSOR = 3;

    /**
     * The five event flags below are reset to false and then switched on by the tokens read in
     * setEventFlags.
     */
    boolean touchEventsEnabled = true;
    boolean selectionEventsEnabled = true;
    boolean scrollEventsEnabled = true;
    /**
     * When set, loadRecords never loads on a separate thread, and runRecordEvents runs the X20
     * event on the calling thread for each record.
     */
    boolean synchronousMode = true;
    /**
     * When set, fillRecords creates an executor, and runRecordEvents queues the X29 event on it
     * for each record.
     */
    boolean runInBackground = true;
    /**
     * Indexed by owner.layoutIndex (0 or 1); the value 2 selects a HorizontalGridView, and any
     * other value a VerticalGridView.
     */
    int[] gridTypes = new int[2];
    /**
     * Per layout: height becomes the row height of a horizontal grid, and width the column width
     * of a vertical grid.
     */
    GridDimensions[] gridDimensions = new GridDimensions[2];
    /**
     * Per layout: the number of rows of a horizontal grid or columns of a vertical grid; attachTo
     * also sets cacheSize to ten times it.
     */
    int[] columnCounts = new int[2];
    /**
     * Layout index in use when the views were last built; reset compares it with owner.layoutIndex
     * to decide whether to rebuild or adjust the grid.
     */
    int activeFormIndex;
    /**
     * Length of the records array. createAdapter sets it, and growRecordArray raises it once
     * recordCount reaches it.
     */
    int rowCapacity;
    /**
     * The value "2.4" makes loadRecords build its clauses with DialogHelper.buildClause instead of
     * evaluateSql.
     */
    String sqlVersion = "";
    /**
     * In loadRecords this expression becomes the filter joined with Where or And, or is appended
     * as-is when it starts with ORDER BY or GROUP BY.
     */
    String orderByClause = "";
    /**
     * In loadRecords this expression is what follows " Order By ".
     */
    String sortExpression = "";
    int queryMode = 0;
    String tableNames = "";
    String mainTable = "";
    String baseSql = "";
    /**
     * Number of filled slots at the front of records. The loading thread writes it, so other
     * threads read it through the atomic.
     */
    AtomicInteger recordCount = new AtomicInteger(0);
    /**
     * Number of positions the adapter has been told about. It is changed only inside UI actions,
     * so it can trail recordCount while notifications are queued.
     */
    AtomicInteger loadedCount = new AtomicInteger(0);
    /**
     * Index of the selected record, or -1 when none. Insert and remove keep it pointing at the
     * same record.
     */
    int selectedIndex = -1;
    /**
     * Can hold more slots than recordCount; slots past recordCount are either null (from
     * createAdapter) or blank pages (from growRecordArray).
     */
    FormPage[] records = null;
    /**
     * Per-record size overrides, where -1 means the grid default. Null means no record has an
     * override, and both are grown alongside records only when non-null.
     */
    int[] columnWidths = null;
    int[] rowHeights = null;
    int columnCount = 0;
    /**
     * Three parallel arrays indexed by metadata column position: the control id to fill, the
     * attribute type (0 or less means plain text), and the source column in the result set.
     */
    int[] fieldIds = null;
    int[] fieldTypes = null;
    int[] fieldIndexes = null;
    /**
     * True only while the thread started by loadRecords is inside fillRecords. waitForRecord and
     * waitForLoading poll it.
     */
    volatile private boolean loading = false;
    /**
     * Counts threads currently blocked in waitForRecord or waitForLoading. While it is above zero,
     * fillRecords skips its per-record throttling sleep so waiters are released sooner.
     */
    volatile AtomicInteger activeWaiters = new AtomicInteger(0);
    /**
     * Set by shutdownExecutor to stop the fill loop and make queued X29 tasks return without
     * running. loadRecords clears it again.
     */
    volatile private boolean cancelled = false;
    /**
     * Holds the executor for X29 tasks. It is created per fill and set to null only by
     * shutdownExecutor after waiting for termination.
     */
    volatile private ExecutorService executor = null;
    /**
     * Keeps loadRecords calls from overlapping. A second caller sleeps until the first has
     * finished setting up, though not until a background fill ends.
     */
    volatile private boolean busy = false;
    DbConnection connection = null;
    /**
     * prepareQuery results stay valid until CDadosCarregados.dataVersion differs from the version
     * recorded here.
     */
    boolean prepared = false;
    String preparedProject = "";
    /**
     * Row offset of the current page when the connection uses paging; fillRecords advances it in
     * steps of 200.
     */
    int pageOffset = 0;
    String currentSql = "";
    String whereClause = "";
    String fromClause = "";
    String selectColumns = "";
    String pagedSql = "";
    /**
     * Page size text used in the LIMIT clause; it must match the literal 200 that fillRecords uses
     * to step pageOffset and detect the last page.
     */
    String pageSizeText = CUtil.intToString(200);

    public FormLayout layoutContainer = null;
    public RecyclerView gridView = null;
    public int highlightColor;
    public int displayMode;
    /**
     * View cache size for the grid; attachTo recomputes it before the grid is built.
     */
    int cacheSize = 10;
    /**
     * Bordered, transparent overlay that marks the selected record in displayMode 2. It is created
     * once and moved from record to record.
     */
    FormLayout highlightLayout = null;
    /**
     * Resolved back colour. displayMode 3 uses it to restore a record that loses the selection.
     */
    int backgroundColor;
    /**
     * Opened by loadFieldMetadata and handed to FormPage.load for every record that createRecord
     * builds.
     */
    DbCursor mainCursor = null;
    DbCursor detailCursor = null;

    public RecordGridControl()
    {
        // Both per-layout rectangles and grid dimension slots are allocated here, because every
        // position getter and setter indexes them by owner.layoutIndex.
        highlightColor = CUtil.parseColor("041164204", "");
        displayMode = 1;
        typeCode = 13;
        layer = 0;
        rects = new BoxRect[2];
        rects[0] = new BoxRect();
        rects[1] = new BoxRect();
        gridDimensions[0] = new GridDimensions();
        gridDimensions[1] = new GridDimensions();
        caption = "";
    }

    @Override
    public void setHeight(int size) {
        // In scale mode 2 the second layout (layoutIndex 1) stores scaled design units; the same
        // rule applies to the other position setters.
        if ((owner.layoutIndex == 1) && (CDadosCarregados.layoutMode == 2))
            size = owner.scaleHeightValue(size);

        // The value is kept for the current layout even while detached, and attachTo and reset
        // read it back when they build or place the views.
        rects[owner.layoutIndex].setHeight(size);
        if (layoutContainer != null) {
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) layoutContainer.getLayoutParams();
            params.height = owner.convertCoordinates(size, 2);
            layoutContainer.setLayoutParams(params);

            // The grid fills its container, so it receives the same converted height. gridView is
            // set whenever layoutContainer is, because attachTo assigns both.
            params = (AbsoluteLayout.LayoutParams) gridView.getLayoutParams();
            params.height = owner.convertCoordinates(size, 2);
            gridView.setLayoutParams(params);
        }
    }

    @Override
    public void setAlignment(Alignment alignment) {
        this.anchorPosition = alignment;
    }

    @Override
    public void setForeColor(String caption) {
        this.foreColor = caption;
    }

    @Override
    public void setValue(String expr) {
        this.tag = expr;
    }

    @Override
    public void setWidth(int rotationAngle) {
        // The same scaling and storage as setHeight, applied to width with axis 1 of
        // convertCoordinates, and to both the container and the inner grid.
        if ((owner.layoutIndex == 1) && (CDadosCarregados.layoutMode == 2))
            rotationAngle = owner.scaleWidthValue(rotationAngle);

        rects[owner.layoutIndex].setWidth(rotationAngle);
        if (layoutContainer != null) {
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) layoutContainer.getLayoutParams();
            params.width = owner.convertCoordinates(rotationAngle, 1);
            layoutContainer.setLayoutParams(params);

            params = (AbsoluteLayout.LayoutParams) gridView.getLayoutParams();
            params.width = owner.convertCoordinates(rotationAngle, 1);
            gridView.setLayoutParams(params);
        }
    }

    @Override
    public void setX(int left) {
        if ((owner.layoutIndex == 1) && (CDadosCarregados.layoutMode == 2))
            left = owner.scaleWidthValue(left);

        // Only the container moves; the grid inside it always stays at 0,0.
        rects[owner.layoutIndex].setX(left);
        if (layoutContainer != null) {
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) layoutContainer.getLayoutParams();
            params.x = owner.convertCoordinates(left, 1);
            layoutContainer.setLayoutParams(params);
        }
    }

    @Override
    public void setY(int top) {
        if ((owner.layoutIndex == 1) && (CDadosCarregados.layoutMode == 2))
            top = owner.scaleHeightValue(top);

        rects[owner.layoutIndex].setY(top);
        if (layoutContainer != null) {
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) layoutContainer.getLayoutParams();
            params.y = owner.convertCoordinates(top, 2);
            layoutContainer.setLayoutParams(params);
        }
    }

    @Override
    public void setViewShown(boolean visible) {
        if (layoutContainer != null) {
            // INVISIBLE, rather than GONE, keeps the control's space in the absolute layout.
            layoutContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void updateAllRecords() {
        // Only the first getRecordCount slots are visited, so spare slots from growRecordArray are
        // not finished; null slots from createAdapter are skipped.
        if (records == null) return;

        int recordCount = getRecordCount();
        for (int i = 0; i < recordCount; i++) {
            if (records[i] != null) {
                records[i].finishChildren();
            }
        }
    }

    /**
     * Returns an empty string on success or the error text otherwise. On success the connection is
     * connected and, for SQLLOOPER, selectColumns, fromClause and whereClause hold the pieces that
     * loadRecords joins into a SELECT. Every failure path drops the connection, and prepared stays
     * false so the next call retries.
     */
    String prepareQuery() {
        DbCursor cursor;
        String error;

        // A cached preparation built under another data version is thrown away, so the connection
        // and clauses are rebuilt.
        if ((prepared) && !(preparedProject.equals(CDadosCarregados.dataVersion)))
            prepared = false;

        if (prepared)
            return "";

        // SQLTABLE needs no connection or clauses, and loadRecords returns before using them
        // anyway.
        if (queryMode == SQLTABLE)
            return "";

        // A fresh DbConnection replaces any earlier one on every prepare, so the old one is released
        // first.
        if (connection != null)
            connection.FreeConnection();
        connection = new DbConnection();

        whereClause = "";
        fromClause = "";
        selectColumns = "";
        boolean first;

        cursor = new DbCursor(CDadosCarregados.database);
        if (queryMode == SQLLOOPER) {
            // Read the name of the table to query
            if (!cursor.open("Select PTDIDP From " + owner.tablePrefix + "MFPTD" + " Where PTDIDC = " + CUtil.intToString(ordinal) + " And PTDPAR=0")) {
                error = "Error reading the columns from the Looper!\r\n" + cursor.lastError;
                cursor.close();
                connection = null;
                return error;
            }

            // Only the PTDIDP of the first matching row chooses the table the connection is bound
            // to.
            cursor.moveFirst();
            if (cursor.isEof()) {
                cursor.close();
                connection = null;
                return "Error reading the columns from the Looper!\r\nNo table to use was found!";
            }

            // Connect to the database, and to the table
            if (!connection.connect(owner.tablePrefix, "", cursor.get(0), false)) {
                error = connection.lastError;
                cursor.close();
                connection = null;
                return error;
            }
        }
        else {
            // Connect to the database and tables
            if (!connection.connect(mainTable, tableNames, "", false)) {
                error = connection.lastError;
                cursor.close();
                connection = null;
                return error;
            }
        }

        if (queryMode == SQLLOOPER) {
            // Read the columns to include in the result set of the query
            if (!cursor.open("Select PTDIDP, PTDSCI From " + owner.tablePrefix + "MFPTD" + " Where PTDIDC = " + CUtil.intToString(ordinal) + " And PTDPAR = 0" + " Order By PTDORD Asc")) {
                error = "Error reading the columns from the Looper!\r\n" + cursor.lastError;
                cursor.close();
                connection.FreeConnection();
                connection = null;
                return error;
            }

            // Process the result set, and build the query
            cursor.moveFirst();
            // One select item per metadata row, in PTDORD order. A row with an empty PTDSCI
            // becomes the literal '', so positions still match the metadata rows that
            // loadFieldMetadata reads with the same filter and order. For example, rows (T1,A) and
            // (T2,"") with prefix p_ give "p_T1.A, ''".
            first = true;
            while (!cursor.isEof()) {
                if (!first)
                    selectColumns += ", ";
                if (cursor.get(1).equals("")) {
                    selectColumns += "''";
                }
                else {
                    if (connection.quoteIdentifiers)
                        selectColumns += connection.tablePrefix + "\"" + cursor.get(0) + "\".\"" + cursor.get(1) + "\"";
                    else
                        selectColumns +=  connection.tablePrefix + cursor.get(0) + "." + cursor.get(1);
                }
                first = false;
                cursor.moveNext();
            }

            // Read the tables involved in the query
            if (!cursor.open("Select PTDIDP From " + owner.tablePrefix + "MFPTD" + " Where PTDIDC = " + CUtil.intToString(ordinal) + " And PTDIDP<>'' Group By PTDIDP")) {
                error = "Error reading the columns from the Looper!\r\n" + cursor.lastError;
                cursor.close();
                connection.FreeConnection();
                connection = null;
                return error;
            }

            cursor.moveFirst();
            // Group By makes each table appear once in the FROM list, with WITH (nolock) added
            // when the connection asks for it.
            first = true;
            while (!cursor.isEof()) {
                if (!first)
                    fromClause += ", ";

                if (connection.quoteIdentifiers) {
                    if (connection.useNoLock)
                        fromClause += connection.tablePrefix + "\"" + cursor.get(0) + "\" WITH (nolock)";
                    else
                        fromClause += connection.tablePrefix + "\"" + cursor.get(0) + "\"";
                }
                else {
                    if (connection.useNoLock)
                        fromClause += connection.tablePrefix + cursor.get(0) + " WITH (nolock)";
                    else
                        fromClause += connection.tablePrefix + cursor.get(0);
                }
                first = false;
                cursor.moveNext();
            }

            // Read the joins involved in the query
            if (!cursor.open("Select PTDIDP, PTDSCI, PTDPAR, PTDORD" + " From " + owner.tablePrefix + "MFPTD" + " Where PTDIDC = " + CUtil.intToString(ordinal) + " And PTDPAR > 0" + " Order By PTDPAR, PTDORD")) {
                error = "Error reading the columns from the Looper!\r\n" + cursor.lastError;
                cursor.close();
                connection.FreeConnection();
                connection = null;
                return error;
            }

            cursor.moveFirst();
            // Join rows are sorted by PTDPAR and then PTDORD. Each row whose PTDPAR equals the
            // previous row's is equated to that previous row's column. For example, rows (A,x,1),
            // (B,y,1), (C,z,1) give "B.y = A.x And C.z = B.y".
            first = true;
            String columnParent = "";
            // Starting at 0 means the first join row never matches, because only rows with PTDPAR
            // above 0 are read.
            int parentID = 0;
            while (!cursor.isEof()) {
                if (parentID == CUtil.StringToInt(cursor.get(2))) {
                    if (!first)
                        whereClause += " And ";
                    if (connection.quoteIdentifiers) {
                        whereClause += connection.tablePrefix + "\"" + cursor.get(0) + "\".\"" + cursor.get(1) + "\" = " + columnParent;
                    }
                    else {
                        whereClause += connection.tablePrefix + cursor.get(0) + "." + cursor.get(1) + " = " + columnParent;
                    }
                    first = false;
                }
                parentID = CUtil.StringToInt(cursor.get(2));
                if (connection.quoteIdentifiers)
                    columnParent = connection.tablePrefix + "\"" + cursor.get(0) + "\".\"" + cursor.get(1) + "\"";
                else
                    columnParent = connection.tablePrefix + cursor.get(0) + "." + cursor.get(1);
                cursor.moveNext();
            }
        }

        // The cache flag is set only after every step has succeeded.
        prepared = true;
        preparedProject = CDadosCarregados.dataVersion;
        cursor.close();

        return "";
    }

    /**
     * Returns false after showing an error message. The two page cursors stay open on success,
     * because createRecord needs them for each new record.
     */
    public boolean loadFieldMetadata() {
        String error;
        String sql;

        // Load the controls of the page
        mainCursor = new DbCursor(CDadosCarregados.database);
        detailCursor = new DbCursor(CDadosCarregados.database);
        error = FormPage.readPageControls(owner, ordinal, 0, mainCursor, detailCursor);
        if (error.length() != 0) {
            mainCursor.close();
            mainCursor = null;
            detailCursor.close();
            detailCursor = null;
            CUtil.ShowMessage("Error", error, owner, owner.uiHandler);
            return false;
        }

        // Open another cursor on MFPTD
        sql = "Select PTDTCT, PTDTPR, PTDIND" +
                " From " + owner.tablePrefix + "MFPTD" +
                " Where PTDIDC = " + CUtil.intToString(ordinal) +
                " And PTDPAR = 0" +
                " Order By PTDORD Asc";
        DbCursor cursor = new DbCursor(CDadosCarregados.database);
        if (!cursor.open(sql)) {
            error = "Error reading the columns from the Looper!";
            CUtil.ShowMessage("Error", error, owner, owner.uiHandler);
            cursor.close();
            return false;
        }

        // Allocate the arrays to map among the field position the control identifier and the field type
        columnCount = cursor.getRowCount();
        // With no metadata rows the field arrays are left as they were, and columnCount 0 makes
        // the field loops in fillRecords and setFieldValue do nothing.
        if (columnCount > 0) {
            fieldIds = new int[columnCount];
            fieldTypes = new int[columnCount];
            fieldIndexes = new int[columnCount];
        }

        // Load the array contents
        cursor.moveFirst();
        int counter = 0;
        while (!cursor.isEof()) {
            // The control id is the number between "CTRL(" and ")" in PTDTCT; for example
            // "CTRL(17)" gives 17.
            fieldIds[counter] = CUtil.StringToInt(CUtil.substringBetween("CTRL(", cursor.get(0), ")"));
            fieldTypes[counter] = CUtil.StringToInt(cursor.get(1));

            if (queryMode == SQLCURSOR)
                fieldIndexes[counter] = CUtil.StringToInt(cursor.get(2))-1;
            else
                fieldIndexes[counter] = counter;
            counter++;
            cursor.moveNext();
        }
        return true;
    }

    /**
     * Blocks until the record exists or loading stops, then returns null for any index outside the
     * loaded range.
     */
    FormPage getPageAt(int index) {
        if (records == null) return null;
        waitForRecord(index);
        if ((index < 0) || (index >= recordCount.get())) return null;
        return records[index];
    }

    FormPage getSelectedRecord() {
        int selectedIndex = getSelectedIndex();
        if (selectedIndex < 0) return null;
        // The cheap atomic check comes first; the call waits for loading only when the index is
        // beyond what is loaded so far.
        if ((selectedIndex >= recordCount.get()) && (selectedIndex >= getRecordCountSynced())) return null;
        if (records == null) return null;
        return records[selectedIndex];
    }

    int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Returns an empty string or the text of the failure. Capacity becomes twice the old value
     * plus 100 (0 gives 100, 100 gives 300). Slots past the copied count receive fresh FormPage
     * objects that point back to this control.
     */
    String growRecordArray(boolean onlyLoaded) {
        try {
            final int GROWTH = 100;
            int rowCount;
            FormPage[] newRecords;
            int newRowCapacity = rowCapacity*2 + GROWTH;
            int[] newColumnWidths = null;
            int[] newRowHeights = null;

            // Alloc the new array of records, and transfer the current contents to it
            newRecords = new FormPage[newRowCapacity];
            if (columnWidths != null) {
                newColumnWidths = new int[newRowCapacity];
            }

            if (rowHeights != null) {
                newRowHeights = new int[newRowCapacity];
            }

            // onlyLoaded must be true when this runs on the loading thread. getRecordCountSynced
            // would spin in waitForLoading until loading turns false, which that same thread never
            // sets while it waits.
            if (onlyLoaded)
                rowCount = recordCount.get();
            else
                rowCount = getRecordCountSynced();

            for (int i = 0; i < rowCount; i++) {
                newRecords[i] = records[i];
                if (columnWidths != null) {
                    newColumnWidths[i] = columnWidths[i];
                }
                if (rowHeights != null) {
                    newRowHeights[i] = rowHeights[i];
                }
            }

            // Alloc the additional entries
            for (int i = rowCount; i < newRowCapacity; i++) {
                newRecords[i] = new FormPage();
                newRecords[i].parentItem = this;
                if (columnWidths != null)
                    newColumnWidths[i] = -1;
                if (rowHeights != null)
                    newRowHeights[i] = -1;

            }

            // Transfer the arrays to the class variables
            records = newRecords;
            if (columnWidths != null) {
                columnWidths = newColumnWidths;
            }
            if (rowHeights != null) {
                rowHeights = newRowHeights;
            }
            rowCapacity = newRowCapacity;
        } catch (Exception ex) {
            return ex.toString();
        } catch (Error ex) {
            return ex.toString();
        }
        return "";
    }

    /**
     * Reports a load as in progress while the fill thread runs or while the X29 executor still has
     * work.
     */
    boolean isBusy() {
        if (loading) return true;
        if (runInBackground) {
            if ((executor != null) && !(executor.isTerminated())) return true;
        }
        return false;
    }

    void runRecordEvents(final int index) {
        int savedSelectedIndex;

        if (synchronousMode) {
            // The selection is moved to the record while X20 runs, so the event sees that record,
            // and is then restored. currentIndex is 1-based.
            savedSelectedIndex = selectedIndex;
            selectedIndex = index;

            // Execute the X20 event
            TempVars vars = new TempVars();
            vars.errorState = new ErrorState();
            vars.errorState.status = 0;
            vars.errorState.code = 0;
            vars.errorState.message = "";
            vars.errorState.details = "";
            vars.currentIndex = index + 1;
            vars.subProjectPrefix = owner.tablePrefix;
            VariableList variables = new VariableList(null);
            StringVariableList stringVariables = new StringVariableList(null);
            CDadosCarregados.loadProjectVariables(vars.subProjectPrefix, variables, stringVariables);
            vars.variaveisProject = variables.value;
            vars.variaveisStringProject = stringVariables.values;
            // Each event gets its own TempVars with the 100 local slots cleared and flagged true
            // in m_variaveisString.
            for (int i = 0; i < 100; i++) {
                vars.m_variaveis[i] = "";
                vars.m_variaveisString[i] = true;
            }
            new ActionDialog(owner.uiHandler, owner).runEvent(owner.formId, ordinal, "X20", false, vars);
            selectedIndex = savedSelectedIndex;
        }

        if (runInBackground) {
            // A local copy of the volatile field means the null check and the submit use one
            // instance even if shutdownExecutor clears the field meanwhile.
            ExecutorService executor = this.executor;
            if (executor != null) {
                try {
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            // Execute the X29 event
                            if (cancelled) return;
                            TempVars vars;
                            vars = new TempVars();
                            vars.errorState = new ErrorState();
                            vars.errorState.status = 0;
                            vars.errorState.code = 0;
                            vars.errorState.message = "";
                            vars.errorState.details = "";
                            vars.currentIndex = index + 1;
                            vars.subProjectPrefix = owner.tablePrefix;
                            VariableList variables = new VariableList(null);
                            StringVariableList stringVariables = new StringVariableList(null);
                            CDadosCarregados.loadProjectVariables(vars.subProjectPrefix, variables, stringVariables);
                            vars.variaveisProject = variables.value;
                            vars.variaveisStringProject = stringVariables.values;
                            for (int i = 0; i < 100; i++) {
                                vars.m_variaveis[i] = "";
                                vars.m_variaveisString[i] = true;
                            }
                            // pendingCount on the owner rises for the duration of each background
                            // event.
                            owner.pendingCount.incrementAndGet();
                            final ActionDialog action = new ActionDialog(owner.uiHandler, owner);
                            action.background = true;
                            action.runEvent(owner.formId, ordinal, "X29", true, vars);
                            owner.pendingCount.decrementAndGet();
                        }
                    });
                }
                catch (RejectedExecutionException ex) {
                }
            }
        }
    }

    void removeRecord(int index) {
        // -1 clears everything. shutdownExecutor(true) first stops and waits for the fill and any
        // X29 tasks, so no thread is writing records while they are released.
        if (index == -1) {
            // Remove all records
            shutdownExecutor(true);

            // If the form is active, destroy the items of the records
            if (owner.formActive) {
                releaseRecords();
            }
            updateAllRecords();
            recordCount.set(0);

            CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
                @Override
                public void run (){
                    loadedCount.set(0);
                    gridView.setAdapter(null);
                }
            });

            selectedIndex = -1;
            records = null;
            columnWidths = null;
            rowHeights = null;
            rowCapacity = 0;
        }
        else {
            // Remove the indicated record
            if (index < 0) return;
            // Waits for loading to finish, so the shift below runs over a stable count.
            final int totalCount = getRecordCountSynced();
            if (index >= totalCount) return;

            // The selection follows its record: selected 5 and removing 2 gives 4, while removing
            // the selected record clears the selection.
            if (selectedIndex == index) {
                selectedIndex = -1;
            }
            else {
                if (selectedIndex > index)
                    selectedIndex--;
            }

            // If the form is active, destroy the items of the record
            if (owner.formActive)
                records[index].resetItems();

            records[index].finishChildren();
            // Later entries and their size overrides move down one slot. The old last slot is left
            // as it is, and recordCount drops by one.
            for (int i = index; i < totalCount-1; i++) {
                records[i] = records[i + 1];
                if (columnWidths != null)
                    columnWidths[i] = columnWidths[i + 1];
                if (rowHeights != null)
                    rowHeights[i] = rowHeights[i + 1];
            }

            recordCount.decrementAndGet();
            final int finalIndex = index;
            CUtil.runOnUiThread(false, owner.uiHandler, new UiAction() {
                @Override
                public void run (){
                    // loadedCount and the removal notice are updated together on the UI thread, so
                    // the adapter's count and the notices stay in step.
                    loadedCount.decrementAndGet();
                    final GridAdapter adapter = (GridAdapter) gridView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyItemRemoved(finalIndex);
                    }
                }
            });
        }
    }

    /**
     * Returns the final count once any background fill has finished, and the current count
     * otherwise.
     */
    int getRecordCountSynced() {
        waitForLoading(false);
        return recordCount.get();
    }

    public int getRecordCount() {
        return recordCount.get();
    }

    @Override
    public void setEventFlags(String hint) {
        // Set the defaults
        synchronousMode = false;
        selectionEventsEnabled = false;
        scrollEventsEnabled = false;
        touchEventsEnabled = false;
        runInBackground = false;

        // Process the hint string
        if (hint.equals("")) return;
        CMyToken token = new CMyToken(hint, CDadosCarregados.tokenSeparator);
        String token2;
        while (token.HasTokens()) {
            token2 = token.GetNextToken();
            if (token2.equalsIgnoreCase("X1")) touchEventsEnabled = true;
            else if (token2.equalsIgnoreCase("X6")) selectionEventsEnabled = true;
            else if (token2.equalsIgnoreCase("X18")) scrollEventsEnabled = true;
            else if (token2.equalsIgnoreCase("X20")) synchronousMode = true;
            else if (token2.equalsIgnoreCase("X29")) runInBackground = true;
        }
    }

    /**
     * An out-of-range index appends: with 3 records, index 7 or -1 becomes 3. The chosen position
     * is returned through newIndex, and the return value is always an empty string.
     */
    String insertRecord(final int index, IntHolder newIndex) {
        final int actualIndex;
        int recordCount = getRecordCountSynced();

        // Insert a new record, at the appropriate position
        if ((index < 0) || (index >= recordCount)) {
            actualIndex = recordCount;
        }
        else {
            actualIndex = index;
        }
        // A selection at or after the insert point shifts up one, so it stays on the same record.
        if (selectedIndex >= actualIndex)
            selectedIndex++;

        // Create the new record
        createRecord(actualIndex, CDadosCarregados.initEvents, false);

        CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
            @Override
            public void run (){
                loadedCount.incrementAndGet();
                GridAdapter adapter = (GridAdapter) gridView.getAdapter();
                // A grid without an adapter gets a new one, which reads the new count itself;
                // otherwise only the insert is announced.
                if (adapter == null) {
                    adapter = new GridAdapter(RecordGridControl.this);
                    gridView.setAdapter(adapter);
                }
                else {
                    adapter.notifyItemInserted(actualIndex);
                }
            }
        });

        newIndex.value = actualIndex;
        return "";
    }

    /**
     * columnIndex is a metadata position, not a result column. A positive fieldTypes value applies
     * the value as that attribute type, and any other value sets the control's text, as
     * fillRecords does.
     */
    boolean setFieldValue(int rowIndex, int columnIndex, String value) {
        if (rowIndex < 0) return false;
        if ((rowIndex >= recordCount.get()) && (rowIndex >= getRecordCountSynced())) return false;
        if (columnIndex < 0) return false;
        if ((columnIndex >= columnCount)) return false;

        if (fieldTypes[columnIndex] > 0) {
            records[rowIndex].applyItemAttribute(fieldIds[columnIndex], fieldTypes[columnIndex], value);
        }
        else {
            records[rowIndex].setItemText(fieldIds[columnIndex], value);
        }

        return true;
    }

    FormPage createRecord(int index, boolean fillFields, boolean processEvents) {
        int savedIndex;

        // The array grows before the shift below, because the shift writes to slot recordCount.
        if (recordCount.get() >= this.rowCapacity) {
            String error = growRecordArray(true);
            if (!error.equals("")) {
                error = "Error filling a Looper!\r\n" + error;
                CUtil.ShowMessage("Error", error, owner, owner.uiHandler);
                return null;
            }
        }

        // Insert the new record, at the appropriate position
        if (index < recordCount.get()) {
            // Entries from index onward move up one. With recordCount 4 and index 1, slots 4, 3
            // and 2 take 3, 2 and 1, and slot 1 then gets the new page.
            for (int i = recordCount.get(); i > index; i--) {
                records[i] = records[i - 1];
                if (columnWidths != null)
                    columnWidths[i] = columnWidths[i - 1];
                if (rowHeights != null)
                    rowHeights[i] = rowHeights[i - 1];
            }
        }
        if (columnWidths != null)
            columnWidths[index] = -1;
        if (rowHeights != null)
            rowHeights[index] = -1;

        records[index] = new FormPage();
        records[index].parentItem = this;
        // Builds the page's controls from the cursors opened by loadFieldMetadata; a new control
        // with those cursors still null would fail here.
        records[index].load(owner, ordinal, 0, false, mainCursor, detailCursor);
        recordCount.incrementAndGet();

        if (processEvents || fillFields) {
            // If the first record has none of the five counted item types, italic is cleared for
            // the whole control, so no record gets the per-record refresh below or in fillRecords.
            if (italic)  {
                if ((index == 0) && ((records[0].typeSixCount + records[0].typeEightCount + records[0].typeFourCount + records[0].typeNineCount + records[0].typeTwelveCount) == 0))
                    italic = false;
            }

            if (!italic && CDadosCarregados.initEvents) {
                // refreshControls runs with the selection moved to the new record and then
                // restored.
                savedIndex = selectedIndex;
                selectedIndex = index;
                owner.refreshControls(null, 0, 0, records[index], new HashMap<>());
                selectedIndex = savedIndex;
            }
        }

        return records[index];
    }

    public void selectRecord(int index, boolean fillFields) {
        int oldSelectedIndex;

        // The overlay is removed from its previous record first, because an Android view can have
        // only one parent.
        if (displayMode == 2) {
            if (highlightLayout == null) {
                highlightLayout = new FormLayout(owner, null, owner);
                highlightLayout.drawBorder = true;
                highlightLayout.setClickable(false);
                highlightLayout.setBackgroundColor(Color.TRANSPARENT);
                highlightLayout.setBorderColor(highlightColor);
            }
            else {
                FormLayout parent = (FormLayout) highlightLayout.getParent();
                if (parent != null)
                    parent.removeView(highlightLayout);
            }
        }

        // Unselect the current record, if necessary
        if ((selectedIndex >= 0) && (displayMode == 3)) {
            if (records[selectedIndex].layout != null) {
                records[selectedIndex].layout.setBackgroundColor(backgroundColor);
            }
        }

        oldSelectedIndex = selectedIndex;

        // Store the index of the new selected record
        if (index >= recordCount.get())
            selectedIndex = -1;
        else
            selectedIndex = index;

        // Move the specified record to visible area in the container
        if (selectedIndex >= 0) {
            try {
                // The cast follows gridTypes for the current layout, and any exception from the
                // cast or scroll calls is ignored. fillFields decides whether to jump straight to
                // the row before setting the selected position.
                if (gridTypes[owner.layoutIndex] == 2) {
                    HorizontalGridView ctl = (HorizontalGridView) gridView;
                    if (ctl != null) {
                        if (fillFields)
                            ctl.scrollToPosition(selectedIndex);
                        ctl.setSelectedPosition(selectedIndex);
                    }
                }
                else {
                    VerticalGridView ctl = (VerticalGridView) gridView;
                    if (ctl != null) {
                        if (fillFields)
                            ctl.scrollToPosition(selectedIndex);
                        ctl.setSelectedPosition(selectedIndex);
                    }
                }
            }
            catch (Exception ex) {
            }

            // Select the new record, if necessary
            if (records[selectedIndex].layout != null) {
                if (displayMode == 2) {
                    FormLayout layout = (FormLayout) records[selectedIndex].layout;

                    // Show the highlighting
                    FormLayout highlightGrid = highlightLayout;
                    // The overlay takes the record's fixed size and is added as its top-most child
                    // at 0,0.
                    highlightGrid.fixedWidth = layout.fixedWidth;
                    highlightGrid.fixedHeight = layout.fixedHeight;
                    layout.addView(highlightGrid, layout.getChildCount(),
                            new AbsoluteLayout.LayoutParams(layout.fixedWidth, layout.fixedHeight, 0, 0));
                } else if (displayMode == 3) {
                    ((FormLayout) records[selectedIndex].layout).setBackgroundColor(highlightColor);
                }
            }
        }

        // Execute the X6 event
        if ((selectedIndex != oldSelectedIndex) && selectionEventsEnabled) {
            ActionDialog action = new ActionDialog(new Handler(), owner);
            action.runEvent(owner.formId, ordinal, "X6");
        }
    }

    /**
     * A non-null currentView means the container already exists: it is reused, its first child is
     * taken as the grid, and no views are added to parent. Otherwise a new container and grid are
     * built, sized from rects, and added at zOrderToUse.
     */
    @Override
    public boolean attachTo(AbsoluteLayout parent, int zOrderToUse, Context context, View currentView) {
        if (layoutContainer != null)
            detach();
        activeFormIndex = owner.layoutIndex;

        // For example, 3 columns give a cache of 30 item views.
        cacheSize = columnCounts[activeFormIndex] * 10;

        // Create the internal controls
        if (currentView == null)
            layoutContainer = new FormLayout(owner, null, context);
        else
            layoutContainer = (FormLayout) currentView;
        // The grid class follows gridTypes, and setEditable, selectRecord and reset rely on that
        // when they cast gridView.
        if (gridTypes[owner.layoutIndex] == 2) {
            if (currentView == null) {
                HorizontalGridView hgrd = new HorizontalGridView(context);
                hgrd.setLayoutManager(new GridLayoutManager(context, columnCounts[owner.layoutIndex], GridLayoutManager.HORIZONTAL, false) {
                    // Do not scroll away from an item whose EditText has the focus
                    @Override
                    public boolean requestChildRectangleOnScreen(RecyclerView parent, View view, Rect previouslyFocusedRect, boolean immediate,
                                      boolean focusedChildVisible)
                    {
                        ViewGroup grid = (ViewGroup) view;

                        if(grid.getFocusedChild() instanceof EditText) {
                            return false;
                        } else {
                            return super.requestChildRectangleOnScreen(parent, view, previouslyFocusedRect, immediate, focusedChildVisible);
                        }
                    }
                });
                hgrd.setNumRows(columnCounts[owner.layoutIndex]);
                hgrd.setRowHeight(owner.convertCoordinates(gridDimensions[owner.layoutIndex].height, 2));
                hgrd.setHasFixedSize(true);
                hgrd.setSaveChildrenPolicy(1);
                hgrd.setItemViewCacheSize(cacheSize);
                hgrd.setFocusSearchDisabled(true);
                hgrd.setFocusScrollStrategy(2);
                hgrd.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                gridView = hgrd;
            }
            else {
                gridView = (HorizontalGridView) layoutContainer.getChildAt(0);
            }
        }
        else {
            if (currentView == null) {
                VerticalGridView vgrd = new VerticalGridView(context);
                // Without an orientation argument this GridLayoutManager lays items out
                // vertically, with the column count of the current layout.
                vgrd.setLayoutManager(new GridLayoutManager(context, columnCounts[owner.layoutIndex]));
                vgrd.setNumColumns(columnCounts[owner.layoutIndex]);
                vgrd.setColumnWidth(owner.convertCoordinates(gridDimensions[owner.layoutIndex].width, 1));
                vgrd.setHasFixedSize(true);
                vgrd.setSaveChildrenPolicy(1);
                vgrd.setItemViewCacheSize(cacheSize);
                vgrd.setFocusSearchDisabled(true);
                vgrd.setFocusScrollStrategy(2);
                vgrd.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                gridView = vgrd;
            }
            else {
                gridView = (VerticalGridView) layoutContainer.getChildAt(0);
            }
        }
        gridView.setFocusable(true);
        gridView.setFocusableInTouchMode(true);

        // Assign the properties
        setBackColor(backColor);

        // Define other properties
        setOpacity(opacity);
        setVisible(visible);
        setBorderStyle(borderStyle);

        // Set the event to capture if a click was made outside a record
        if (touchEventsEnabled) {
            // On ACTION_DOWN over an empty area, where no item lies under the point, X1 fires.
            // Returning false lets the grid go on handling the touch, and nothing fires after
            // owner.stopRequested.
            gridView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!owner.stopRequested) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (gridView.findChildViewUnder(event.getX(), event.getY()) == null) {
                                ActionDialog action = new ActionDialog(new Handler(), owner);
                                action.runEvent(owner.formId, ordinal, "X1");
                            }
                        }
                    }
                    return false;
                }
            });
        }

        if (currentView == null) {
            layoutContainer.addView(gridView, 0,
                    new AbsoluteLayout.LayoutParams(owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1),
                            owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2), 0, 0));

            setViewId(zOrderToUse);
            // The container is placed at the control's position, while the grid inside it sits at
            // 0,0 with the same size.
            parent.addView(getView(), zOrderToUse, new AbsoluteLayout.LayoutParams(owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1),
                    owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2),
                    owner.convertCoordinates(rects[owner.layoutIndex].getX(), 1),
                    owner.convertCoordinates(rects[owner.layoutIndex].getY(), 2)));
        }

        return true;
    }

    public void selectRecordOf(FormPage record, boolean executeEvent) {
        int i = 0;

        while (i < recordCount.get()) {
            if (records[i] == record) {
                selectRecord(i, executeEvent);
                return;
            }
            i++;
        }
    }

    /**
     * Returns an empty string or an error text. db 1 fills on a new thread, db 2 fills on the
     * calling thread, and db 3 fills on the calling thread without interim insert notices. The
     * order matters: background work is stopped and waited for before records are cleared, the
     * query is prepared and executed, and the adapter is sized only after the result count is
     * known.
     */
    String loadRecords(int db) {
        VariableList variableList;
        StringVariableList stringVariableList;
        String errorMessage;

        if (synchronousMode) {
            // Records with X20 events are not loaded in a separate thread
            if (db == 1) db = 2;
        }

        // Wait for a load in progress
        while (busy) {
            CUtil.Sleep(100);
        }
        busy = true;
        // queryMode 0 and 1 load nothing, and busy is released before returning.
        if ((queryMode == 1) || (queryMode == 0)) {
            busy = false;
            return "";
        }
        currentSql = "";

        // Stops and waits for any earlier fill and X29 tasks before the arrays they write are
        // dropped.
        shutdownExecutor(true);

        // If the form is active, destroy the items of the records
        if (owner.formActive)
            releaseRecords();
        updateAllRecords();

        // Reset the whole contents
        cancelled = false;
        // The count resets at once, while loadedCount and the adapter reset on the UI thread.
        recordCount.set(0);
        CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
            @Override
            public void run (){
                loadedCount.set(0);
                gridView.setAdapter(null);
            }
        });

        selectedIndex = -1;
        records = null;
        columnWidths = null;
        rowHeights = null;

        // Prepare the variables table
        TempVars vars = new TempVars();
        vars.errorState = new ErrorState();
        vars.errorState.status = 0;
        vars.errorState.code = 0;
        vars.errorState.message = "";
        vars.errorState.details = "";
        vars.subProjectPrefix = owner.tablePrefix;
        variableList = new VariableList(null);
        stringVariableList = new StringVariableList(null);
        CDadosCarregados.loadProjectVariables(vars.subProjectPrefix, variableList, stringVariableList);
        vars.variaveisProject = variableList.value;
        vars.variaveisStringProject = stringVariableList.values;

        // Prepare the query
        errorMessage = prepareQuery();
        if (!errorMessage.equals("")) {
            busy = false;
            return errorMessage;
        }

        // Use the helper to build the SQL command
        DialogHelper helper = new DialogHelper(owner);
        StringHolder errorObject = new StringHolder("");
        String sql;

        if (queryMode == SQLLOOPER) {
            sql = "Select " + this.selectColumns + " From " + this.fromClause;
            if (!this.whereClause.equals("")) {
                // With join conditions, the filter is appended with And after them. Without, as in
                // the matching branch below, the filter starts the Where.
                if (sqlVersion.equals("2.4")) {
                    // SQL version 2.4
                    sql += " Where " + this.whereClause;
                    String whereResult = helper.buildClause(sortExpression, null, connection.quoteIdentifiers, false, connection.tablePrefix, vars);
                    String orderByResult = helper.buildClause(orderByClause, null, connection.quoteIdentifiers, false, connection.tablePrefix, vars);
                    if (!orderByResult.equals("")) {
                        orderByResult = orderByResult.trim();
                        // A clause that already begins with ORDER BY or GROUP BY (one or two
                        // spaces) is appended as-is instead of as a filter. For example, "GROUP BY
                        // X" gives " GROUP BY X".
                        if (!CUtil.Left(orderByResult, 8).equalsIgnoreCase("ORDER BY") && !CUtil.Left(orderByResult, 8).equalsIgnoreCase("GROUP BY") && !CUtil.Left(orderByResult, 9).equalsIgnoreCase("ORDER  BY") && !CUtil.Left(orderByResult, 9).equalsIgnoreCase("GROUP  BY")) {
                            sql += " And " + orderByResult;
                        }
                        else {
                            sql += " " + orderByResult;
                        }
                    }
                    if (!whereResult.equals(""))
                        sql += " Order By " + whereResult.trim();
                }
                else {
                    // Other SQL versions
                    errorObject.value = sql;
                    // evaluateSql receives the SQL through errorObject and may rewrite it, so sql
                    // is read back from there before the filter is added.
                    String filterResult = helper.evaluateSql(orderByClause, vars, 1, 1, errorObject, connection.quoteIdentifiers, connection.useNoLock, connection.tablePrefix, null, 0, null, 0);
                    sql = errorObject.value;
                    filterResult = filterResult.trim();
                    sql += " Where " + whereClause;
                    if (!filterResult.equals("")) {
                        sql += " And " + filterResult;
                    }
                    String sortResult = helper.evaluateSql(sortExpression, vars, 1, 1, null, true, false, "", null, 0, null, 0);
                    sortResult = sortResult.trim();
                    if (!sortResult.equals("")) {
                        sql += " Order By " + sortResult;
                    }
                }
            }
            else {
                if (sqlVersion.equals("2.4")) {
                    // SQL version 2.4
                    String whereResult = helper.buildClause(sortExpression, null, connection.quoteIdentifiers, false, connection.tablePrefix, vars);
                    String orderByResult = helper.buildClause(orderByClause, null, connection.quoteIdentifiers, false, connection.tablePrefix, vars);
                    if (!orderByResult.equals("")) {
                        orderByResult = orderByResult.trim();
                        if (!CUtil.Left(orderByResult, 8).equalsIgnoreCase("ORDER BY") && !CUtil.Left(orderByResult, 8).equalsIgnoreCase("GROUP BY") && !CUtil.Left(orderByResult, 9).equalsIgnoreCase("ORDER  BY") && !CUtil.Left(orderByResult, 9).equalsIgnoreCase("GROUP  BY")) {
                            sql += " Where " + orderByResult;
                        }
                        else {
                            sql += " " + orderByResult;
                        }
                    }
                    if (!whereResult.equals(""))
                        sql += " Order By " + whereResult.trim();
                }
                else {
                    // Other SQL versions
                    errorObject.value = sql;
                    String filterResult = helper.evaluateSql(orderByClause, vars, 1, 1, errorObject, connection.quoteIdentifiers, connection.useNoLock, connection.tablePrefix, null, 0, null, 0);
                    sql = errorObject.value;
                    filterResult = filterResult.trim();
                    if (!filterResult.equals(""))
                        sql += " Where " + filterResult;
                    String sortResult = helper.evaluateSql(sortExpression, vars, 1, 1, null, true, false, "", null, 0, null, 0);
                    sortResult = sortResult.trim();
                    if (!sortResult.equals("")) {
                        sql += " Order By " + sortResult;
                    }

                }
            }
        }
        else {
            // Modes other than SQLLOOPER run baseSql after DialogHelper has evaluated its
            // expressions.
            sql = helper.evaluateSql(this.baseSql, vars, 1, 1, null, true, false, "", null, 0, null, 0);
        }

        // Open the query
        rowCapacity = 0;
        currentSql = sql;
        if (connection.usePaging) {
            // Create the SQL to fill the records of the first page
            pageOffset = 0;
            if (!CUtil.Left(sql, 6).equalsIgnoreCase("pragma"))
                pagedSql = currentSql + " LIMIT " + this.pageSizeText + " OFFSET " + CUtil.intToString(pageOffset);
            else
                pagedSql = currentSql;
        }

        // Connect
        if (!connection.ReConnect()) {
            errorMessage = "Error connecting to database!\r\n" + connection.lastError;
            busy = false;
            return errorMessage;
        }

        // Execute the query
        if (!connection.Execute(connection.usePaging ? pagedSql : currentSql)) {
            errorMessage = "Error executing query!\r\n" + connection.lastError;
            busy = false;
            connection.FreeConnection();
            return errorMessage;
        }
        final int finalLoadMode = db;

        final int finalDb = db;

        // Must follow Execute, because createAdapter sizes records from the row count of this
        // result.
        createAdapter();

        if (db == 1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // loading becomes true only once the thread runs. Until then waitForLoading
                    // and the loading check in isBusy see false, which the short sleep below
                    // leaves time for.
                    loading = true;
                    cancelled = false;
                    fillRecords(finalLoadMode);
                    loading = false;
                }
            }).start();
            CUtil.Sleep(50);
        }
        else {
            boolean result = fillRecords(finalDb);
            if (!result) {
                busy = false;
                return "Error adding records to table control!";
            }
        }
        // busy guards only the setup, so it is cleared while a background fill may still be
        // running.
        busy = false;

        return "";
    }

    /**
     * Removes the touch listener and drops both view references, but does not remove the container
     * from its parent; reset does that itself.
     */
    @Override
    public boolean detach() {
        if (gridView != null) {
            if (touchEventsEnabled)
                gridView.setOnTouchListener(null);
        }
        gridView = null;
        layoutContainer = null;

        return true;
    }

    void createAdapter() {
        // The extra 25 slots leave room for inserts. With paging the count covers only the first
        // page, and createRecord grows the array later.
        rowCapacity = connection.GetRecordCount() + 25;

        records = new FormPage[rowCapacity];

        CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
            @Override
            public void run (){
                GridAdapter adapter = new GridAdapter(RecordGridControl.this);
                gridView.setAdapter(adapter);
            }
        });
    }

    /**
     * A negative rowIndex sets the default row height for every row and drops all per-row
     * overrides; only a horizontal grid has a row height to set. Otherwise the height is stored
     * for one record position, with the array created on first use.
     */
    public void setRowHeight2(final int rowIndex, final int rowHeight)
    {
        if (rowIndex < 0) {
            CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
                @Override
                public void run (){
                    rowHeights = null;
                    gridDimensions[owner.layoutIndex].height = rowHeight;
                    if (gridTypes[owner.layoutIndex] == 2) {
                        HorizontalGridView grid = (HorizontalGridView) gridView;
                        grid.setRowHeight(owner.convertCoordinates(gridDimensions[owner.layoutIndex].height, 2));
                    }
                    GridAdapter adapter = (GridAdapter) gridView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            });

            return;
        }

        waitForRecord(rowIndex);
        if (rowHeights == null) {
            // Sizing the override array to records.length after the full load means it matches the
            // final array, and later growth copies it along.
            waitForLoading(false);
            if (rowIndex >= records.length) return;
            rowHeights = new int[records.length];
            Arrays.fill(rowHeights, -1);
        }
        if (rowIndex < rowHeights.length)
            rowHeights[rowIndex] = rowHeight;

        CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
            @Override
            public void run (){
                GridAdapter adapter = (GridAdapter) gridView.getAdapter();
                if (adapter != null)
                    adapter.notifyItemChanged(rowIndex);
            }
        });
    }

    @Override
    public String getShownText()
    {
        return this.shownText;
    }

    /**
     * The same scheme as setRowHeight2, for widths. A negative index sets the default column width
     * of a vertical grid and drops the overrides, while any other index names a record position.
     */
    public void setColumnWidth2(final int columnIndex, final int columnWidth) {
        if (columnIndex < 0) {
            CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
                @Override
                public void run (){
                    columnWidths = null;
                    gridDimensions[owner.layoutIndex].width = columnWidth;
                    if (gridTypes[owner.layoutIndex] != 2) {
                        VerticalGridView grid = (VerticalGridView) gridView;
                        grid.setColumnWidth(owner.convertCoordinates(gridDimensions[owner.layoutIndex].width, 1));
                    }
                    GridAdapter adapter = (GridAdapter) gridView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            });

            return;
        }

        waitForRecord(columnIndex);
        if (columnWidths == null) {
            waitForLoading(false);
            if (columnIndex >= records.length) return;
            columnWidths = new int[records.length];
            Arrays.fill(columnWidths, -1);
        }
        if (columnIndex < columnWidths.length)
            columnWidths[columnIndex] = columnWidth;

        CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
            @Override
            public void run (){
                GridAdapter adapter = (GridAdapter) gridView.getAdapter();
                if (adapter != null)
                    adapter.notifyItemChanged(columnIndex);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        // Blocks until any background fill has finished, so the adapter sees the final record
        // count.
        return getRecordCountSynced();
    }

    void updatePadding()
    {
        if (layoutContainer != null) {
            if (borderStyle == BorderStyle.STANDARD) {
                // A STANDARD border gets 2 pixels of padding on every side so the grid does not
                // cover it.
                layoutContainer.setPadding(2, 2, 2, 2);
            }
            else {
                layoutContainer.setPadding(0, 0, 0, 0);
            }
        }
    }

    @Override
    public int getHeight() {
        return rects[owner.layoutIndex].getHeight();
    }

    /**
     * resetItems runs on each loaded record; removeRecord and loadRecords call this only while the
     * form is active.
     */
    public void releaseRecords() {
        int recordCount;

        if (records == null) return;
        recordCount = this.getRecordCount();
        for (int i = 0; i < recordCount; i++) {
            if (records[i] != null)
                records[i].resetItems();
        }
    }

    void shutdownExecutor(boolean waitForThreads) {
        // cancelled is set before shutdown, so the fill loop breaks at its next check and queued
        // tasks return early. shutdown lets running tasks finish but refuses new ones.
        cancelled = true;
        if (runInBackground) {
            if (executor != null) {
                try {
                    executor.shutdown();
                } catch (Exception ex) {
                }
            }
        }
        if (waitForThreads) {
            // Wait until all the threads have finished
            waitForLoading(true);

            if (runInBackground) {
                // Truly destroy the executor
                if (executor != null) {
                    try {
                        executor = null;
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    @Override
    public View getView() {
        return layoutContainer;
    }

    /**
     * Returns false only when a later page fails to execute. loadingCount rises once for db 1 and
     * once more with runInBackground, and every exit lowers it by the same amounts. Records are
     * created in order from position 0, and field values are copied through the metadata maps.
     */
    boolean fillRecords(int db) {
        int recordCount;
        int totalLoaded;
        int notifyPosition;
        FormPage record;
        int sourceColumnIndex;
        boolean designControl = CDadosCarregados.initEvents;
        int savedIndex;
        int cpuCount;


        if (db == 1)
            CDadosCarregados.loadingCount.incrementAndGet();

        if (runInBackground) {
            CDadosCarregados.loadingCount.incrementAndGet();
        }
        recordCount = connection.GetRecordCount();
        totalLoaded = 0;
        notifyPosition = 0;
        if (runInBackground) {
            // Half the processors, so 8 cores give a pool of 4, while 2 or 3 cores give a single
            // thread.
            cpuCount = Runtime.getRuntime().availableProcessors() / 2;
            if (cpuCount <= 1)
                executor = Executors.newSingleThreadExecutor();
            else
                executor = Executors.newFixedThreadPool(cpuCount);
        }

        while (true) {
            // recordCount holds the rows of the current page, and setting it to 0 ends the outer
            // loop.
            if (recordCount <= 0) break;
            if (cancelled) break;
            connection.MoveFirst();
            while (true) {
                if (connection.IsEOF()) break;
                if (cancelled) break;

                // Notify the pending records before the array grows
                if (totalLoaded >= rowCapacity) {
                    if (notifyPosition > 0) {
                        notifyInserted(notifyPosition);
                        notifyPosition = 0;
                    }
                }
                // designControl decides both whether the record's fields are filled during
                // creation and whether it is refreshed then.
                record = createRecord(totalLoaded, designControl, true);
                // Only the first record decides whether the remaining rows still need design-time
                // refreshes. If it has no controls of these three types, or none with source mode 1,
                // designControl is switched off for the rest of the fill.
                if (designControl && (totalLoaded == 0)) {
                    if ((record.typeSixCount + record.typeEightCount + record.typeFourCount) == 0) {
                        designControl = false;
                    }
                    else {
                        boolean isDefaultField = false;
                        for (int i = 0; i < record.typeSixCount; i++) {
                            if (record.typeSixItems[i].labelSource == 1) {
                                isDefaultField = true;
                            }
                        }
                        if (!isDefaultField) {
                            for (int i = 0; i < record.typeEightCount; i++) {
                                if (record.typeEightItems[i].dataMode == 1) {
                                    isDefaultField = true;
                                }
                            }
                        }
                        if (!isDefaultField) {
                            for (int i = 0; i < record.typeFourCount; i++) {
                                if (record.typeFourItems[i].tableMode == 1) {
                                    isDefaultField = true;
                                }
                            }
                        }
                        if (!isDefaultField) designControl = false;
                    }
                }

                // Process the fields
                for (int i = 0; i < columnCount; i++) {
                    if (queryMode == SQLCURSOR)
                        sourceColumnIndex = this.fieldIndexes[i];
                    else
                        sourceColumnIndex = i;

                    if (fieldTypes[i] > 0) {
                        record.applyItemAttribute(fieldIds[i], fieldTypes[i], connection.GetFieldValueString(sourceColumnIndex));
                    }
                    else {
                        record.setItemText(fieldIds[i], connection.GetFieldValueString(sourceColumnIndex));
                    }
                }

                totalLoaded++;
                notifyPosition++;

                // When italic is still set, each record gets the tree pass and refresh, with the
                // selection moved to it meanwhile.
                if (italic) {
                    savedIndex = this.selectedIndex;
                    this.selectedIndex = totalLoaded - 1;
                    owner.applyToTree(false, 1, 0, shadow ? 1 : 2, record);
                    owner.refreshControls(null, 0, 0, record, new HashMap<>());
                    this.selectedIndex = savedIndex;
                }

                // Run the X20 event
                if (synchronousMode || runInBackground) {
                    runRecordEvents(totalLoaded - 1);
                }

                if (cancelled) break;

                // Notices go out after each of the first 9 records and then after every tenth.
                // Records 11 to 19 are held back and announced together at 20 with a count of 10.
                if ((totalLoaded < 10) || ((totalLoaded % 10) == 0)) {
                    if (db != 3) {
                        if (notifyPosition > 0) {
                            notifyInserted(notifyPosition);
                            notifyPosition = 0;
                        }
                    }
                }

                if (db == 1) {
                    // When no one is waiting, the load sleeps one millisecond for each other
                    // active load. Alone with runInBackground, loadingCount is 2, which gives a 1
                    // ms pause per record.
                    if (activeWaiters.get() == 0) {
                        cpuCount = CDadosCarregados.loadingCount.get() - 1;
                        if (cpuCount > 0)
                            CUtil.Sleep(cpuCount);
                    }
                }
                connection.MoveNext();
            }
            if (cancelled) break;

            // If there are no more records in the query, quit
            if (!connection.usePaging || (recordCount < 200)) {
                recordCount = 0;
                continue;
            }

            // Execute the query of the next page
            pageOffset += 200;
            if (!CUtil.Left(currentSql, 6).equalsIgnoreCase("pragma"))
                pagedSql = currentSql + " LIMIT " + this.pageSizeText + " OFFSET " + CUtil.intToString(pageOffset);
            else
                pagedSql = currentSql;
            // On failure the counters are lowered and the executor shut down before returning.
            // Records loaded so far stay, and their pending notice is not sent.
            if (!connection.Execute(pagedSql)) {
                if (db == 1)
                    CDadosCarregados.loadingCount.decrementAndGet();
                if (runInBackground)
                    CDadosCarregados.loadingCount.decrementAndGet();
                CUtil.ShowMessage("Error", "Error filling a ListView!", owner, owner.uiHandler);
                connection.FreeConnection();

                if (runInBackground) {
                    if (executor != null) {
                        try {
                            executor.shutdown();
                        } catch (Exception ex) {
                        }
                    }
                }

                return false;
            }

            // Get the number of records in the new page
            recordCount = connection.GetRecordCount();
        }

        // Dispose the objects
        connection.FreeConnection();
        // Sends any notices still held back, including all of them for db 3; a count of 0 does
        // nothing.
        notifyInserted(notifyPosition);

        if (runInBackground) {
            if (executor != null) {
                try {
                    executor.shutdown();
                } catch (Exception ex) {
                }
            }
        }

        if (db == 1)
            CDadosCarregados.loadingCount.decrementAndGet();
        if (runInBackground)
            CDadosCarregados.loadingCount.decrementAndGet();

        return true;
    }

    @Override
    public String getValue() {
        return tag;
    }

    void notifyInserted(final int count) {
        if (count == 0) return;
        CUtil.runOnUiThread(false, owner.uiHandler, new UiAction() {
            @Override
            public void run (){
                final int position;
                // The start position comes from loadedCount on the UI thread. For example, with 9
                // announced and count 1, position 9 is inserted and loadedCount becomes 10.
                position = loadedCount.getAndAdd(count);
                final GridAdapter adapter = (GridAdapter) gridView.getAdapter();
                if (adapter != null) {
                    adapter.notifyItemRangeInserted(position, count);
                    adapter.notifyItemRangeInserted(position - 1, 0);
                }
            }
        });
    }

    /**
     * Returns at once if the index is already loaded. Otherwise it polls every 100 ms while
     * loading is true, and also returns when loading ends without reaching the index, so callers
     * still check the range.
     */
    public void waitForRecord(int index) {
        activeWaiters.incrementAndGet();
        if (index >= recordCount.get()) {
            while (loading) {
                if (index < recordCount.get()) break;
                CUtil.Sleep(100);
            }
        }
        activeWaiters.decrementAndGet();
    }

    @Override
    public int getWidth() {
        return rects[owner.layoutIndex].getWidth();
    }

    /**
     * With waitForThreads false this only waits for the fill thread. With true it also waits for
     * the X29 executor, which returns only after shutdown has been called on it.
     */
    void waitForLoading(boolean waitForThreads) {
        activeWaiters.incrementAndGet();
        while (loading) {
            CUtil.Sleep(100);
        }
        if (!waitForThreads) {
            activeWaiters.decrementAndGet();
            return;
        }
        if (runInBackground) {
            if (executor != null) {
                // Wait until all the threads have finished
                try {
                    executor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
                } catch (Exception ex) {
                }
            }
        }
        activeWaiters.decrementAndGet();
    }

    @Override
    public int getX() {
        return rects[owner.layoutIndex].getX();
    }

    @Override
    public int getY() {
        return rects[owner.layoutIndex].getY();
    }

    /**
     * Re-places the control for the current layout. When the layout index changed and the two
     * layouts differ in grid type or column count, the views are rebuilt through detach and
     * attachTo. When only the index changed, the grid's size setting and adapter are renewed.
     * Every loaded record is refreshed afterwards.
     */
    @Override
    public void reset() {
        int newFormIndex;
        boolean designMode;
        AbsoluteLayout parent;
        int originalIndex;

        newFormIndex = owner.layoutIndex;

        if (this.layoutContainer != null) {
            // Set the actual position to the container layout
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(owner.convertCoordinates(rects[newFormIndex].getWidth(), 1),
                    owner.convertCoordinates(rects[newFormIndex].getHeight(), 2),
                    owner.convertCoordinates(rects[newFormIndex].getX(), 1),
                    owner.convertCoordinates(rects[newFormIndex].getY(), 2));
            layoutContainer.setLayoutParams(params);
        }
        if (gridView != null) {
            if (activeFormIndex != newFormIndex) {
                // The grid class and column count are fixed when a grid is built, so only a
                // difference in either of them needs a new grid.
                designMode = !((gridTypes[0] == gridTypes[1]) && (columnCounts[0] == columnCounts[1]));
            }
            else {
                designMode = false;
            }

            // Destroy the layout container, and create a new one, if necessary
            if (designMode) {
                View currentView = getView();
                parent = (AbsoluteLayout) currentView.getParent();
                originalIndex = viewId;
                // detach detaches the listeners and clears the view fields, so the view is saved
                // first for removal.
                detach();
                parent.removeView(currentView);
                // Passing null as currentView builds a new container and grid at the old view id
                // and z position.
                attachTo(parent, originalIndex, owner, null);

                GridAdapter adapter = new GridAdapter(this);
                gridView.setAdapter(adapter);
            }
            else {
                if (activeFormIndex != newFormIndex) {
                    if (gridTypes[newFormIndex] == 2) {
                        HorizontalGridView grid = (HorizontalGridView) gridView;
                        grid.setRowHeight(owner.convertCoordinates(gridDimensions[newFormIndex].height, 2));
                    }
                    else {
                        VerticalGridView grid = (VerticalGridView) gridView;
                        grid.setColumnWidth(owner.convertCoordinates(gridDimensions[newFormIndex].width, 1));
                    }
                    // A new adapter makes the grid rebind all items with the new layout's
                    // dimensions.
                    GridAdapter adapter = new GridAdapter(this);
                    gridView.setAdapter(adapter);
                }
                refresh();

                gridView.setLayoutParams(new AbsoluteLayout.LayoutParams(owner.convertCoordinates(rects[newFormIndex].getWidth(), 1),
                        owner.convertCoordinates(rects[newFormIndex].getHeight(), 2), 0, 0));
            }
        }
        activeFormIndex = owner.layoutIndex;

        updatePadding();

        // Invalidate all records
        int recordCount = this.getRecordCount();
        for (int i = 0; i < recordCount; i++) {
            records[i].refreshItems();
        }
    }

    @Override
    public void setBackColor(String text) {
        backColor = text;
        // A negative value means transparent; any other value is parsed with the project prefix.
        if (CUtil.StringToInt(text) < 0)
            backgroundColor = Color.TRANSPARENT;
        else
            backgroundColor = CUtil.parseColor(text, owner.tablePrefix);
        try {
            // The colour is applied only while attached, and attachTo calls this again to apply it
            // once the views exist.
            if (gridView != null) {
                layoutContainer.setBackgroundColor(backgroundColor);
            }
        }
        catch (Exception ex) {
        }
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
        // Requires layoutContainer to exist; attachTo calls this only after creating it.
        layoutContainer.setId(viewId);
    }

    @Override
    public void setBorderStyle(BorderStyle style) {
        this.borderStyle = style;
        if (this.layoutContainer != null) {
            // Only STANDARD draws a border, and updatePadding keeps the padding in step with it.
            this.layoutContainer.drawBorder = (style == BorderStyle.STANDARD);
            this.layoutContainer.invalidate();
        }
        updatePadding();
    }

    @Override
    public void setText(String fontName) {
        this.shownText = fontName;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void requestFocus() {
    }

    @Override
    public void setEditable(boolean enabled) {
        this.enabled = enabled;
        if (this.gridView != null) {
            if (gridTypes[this.owner.layoutIndex] == 2) {
                HorizontalGridView grid = (HorizontalGridView) this.gridView;
                grid.setEnabled(enabled);
                if (!enabled) {
                    // While disabled, the intercept listener consumes every touch before the items
                    // see it. Enabling removes the listener again.
                    grid.setOnTouchInterceptListener(new BaseGridView.OnTouchInterceptListener() {
                        @Override
                        public boolean onInterceptTouchEvent(MotionEvent event) {
                            return true;
                        }
                    });
                }
                else {
                    grid.setOnTouchInterceptListener(null);
                }
            }
            else {
                VerticalGridView grid = (VerticalGridView) this.gridView;
                grid.setEnabled(enabled);
                if (!enabled) {
                    grid.setOnTouchInterceptListener(new BaseGridView.OnTouchInterceptListener() {
                        @Override
                        public boolean onInterceptTouchEvent(MotionEvent event) {
                            return true;
                        }
                    });
                }
                else {
                    grid.setOnTouchInterceptListener(null);
                }
            }
        }
    }
}
