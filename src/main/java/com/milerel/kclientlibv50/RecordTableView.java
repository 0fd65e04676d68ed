/*
 * Shows rows of a query result as a table control on a form page, with optional header buttons,
 * frozen leading columns and per-cell colours. buildColumns reads the column definitions from
 * MFPTD, sizes every per-column array and builds two linked list views inside headerLayout and a
 * horizontal scrollView. runQuery then builds SQL from those definitions through buildQuerySource,
 * runs it on a DbConnection and passes the result to fillRows, either inline or on a background
 * thread. Row text lives in column-major arrays of length capacity; the loader publishes rows
 * through rowCount, and readers such as getCellText, findRow, insertRow and setCellValue wait
 * through waitForRows or waitWhileLoading before touching rows that may not exist yet. Touch, key,
 * focus and selection changes become named events run through ActionDialog, and the selected row's
 * cells are copied into linked variables.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

public class RecordTableView extends FormControl2 {
    /**
     * displayMode and mode3 are compared against these values: MODE_SINGLE makes runQuery return
     * before any query, MODE_TREE makes fillRows read each column's field through sortColumns, and
     * MODE_MULTI is tested against mode3 in onRowSelected.
     */
    static int MODE_SINGLE = 1;
    static int MODE_MULTI = 2;
    static int MODE_MULTI_ALT = 2;
    static int MODE_TREE = 3;
    /**
     * A displayMode of 0 or MODE_SINGLE makes runQuery do nothing; 2 builds a join from the column
     * definitions, and any other value runs sqlSimpleSelect against dataDb and dataSource.
     */
    int displayMode = 0;
    String dataSource = "";
    String dataDb = "";
    String serverVersion = "";
    /**
     * When runQuery builds a joined query, orderByClause is evaluated as the filter text and
     * orderExpr as the sort text; sqlSimpleSelect is the whole statement for the other modes.
     */
    String orderByClause = "";
    String orderExpr = "";
    String sqlSimpleSelect = "";
    /**
     * cacheValid and cachedDate keep the SELECT, FROM and join text built by buildQuerySource
     * until CDadosCarregados.dataVersion differs from the version stored when that text was built.
     */
    boolean cacheValid = false;
    /**
     * Set at the end of buildColumns and checked at its start, so a later attachView reuses the
     * existing buttons and lists instead of adding a second set.
     */
    boolean built = false;
    String cachedDate = "";
    /**
     * Opened by buildQuerySource; fillRows frees it once every row is read, and runQuery frees it
     * when the statement fails.
     */
    DbConnection connection = null;
    /**
     * Offset of the current page when the connection pages its results; fillRows moves it on by
     * 200 for each full page.
     */
    int rowOffset = 0;
    /**
     * Full statement without paging; limitSql is this text plus LIMIT and OFFSET for the current
     * page.
     */
    String baseSql = "";
    String filterSql = "";
    String fromSql = "";
    String selectSql = "";
    String limitSql = "";
    /**
     * Page size text used in every LIMIT clause; fillRows steps rowOffset by the same 200.
     */
    String limitText = CUtil.intToString(200);
    /**
     * True while a background fillRows runs; waitForRows and waitWhileLoading poll it, and
     * stopLoading only acts while it is set.
     */
    volatile boolean loading = false;
    /**
     * Number of threads currently inside waitForRows or waitWhileLoading; while it is above zero a
     * background fillRows skips its per-row pause so the waiting thread gets rows sooner.
     */
    volatile AtomicInteger busyCount = new AtomicInteger(0);
    /**
     * Checked by fillRows after each row and before each new page; stopLoading sets it and
     * runQuery and removeRow clear it again before the table is reused.
     */
    volatile boolean abortFlag = false;
    /**
     * Makes runQuery calls take turns: a second call sleeps until the first one clears the flag on
     * any of its return paths.
     */
    volatile boolean queryRunning = false;
    boolean hasExtra = false;
    /**
     * Compared with MODE_MULTI in onRowSelected; only configure sets it.
     */
    int mode3 = 0;
    boolean transparent = false;
    /**
     * rowCount is the number of rows the data side has published. loadedCount is the UI-thread
     * copy of that number, and it is changed only inside runOnUiThread blocks.
     */
    AtomicInteger rowCount = new AtomicInteger(0);
    AtomicInteger loadedCount = new AtomicInteger(0);
    /**
     * Length of every per-column row array, zero while no arrays are allocated; insertRow and
     * fillRows grow the arrays before a write would reach this limit.
     */
    volatile int capacity = 0;
    /**
     * selectedRow is the highlighted row or -1; previousRow is set by setCurrentRow, and
     * onRowSelected copies pendingRow into it.
     */
    int selectedRow = -1;
    int previousRow = -1;
    int pendingRow = -1;
    /**
     * Set by runQuery when any column has a summary type above 1, which makes fillRows append a
     * blank row and a totals row after the data.
     */
    boolean hasSummary = false;
    /**
     * summaryRowIndex is the blank row placed before the totals and summaryRowIndex2 the totals
     * row; both are -1 when there are no totals, and formatCell returns these rows mostly
     * unformatted.
     */
    int summaryRowIndex = -1;
    int summaryRowIndex2 = -1;
    /**
     * Per-cell colour overrides indexed [column][row] like cellValues: extraInts1 holds a text
     * colour and extraFlags1 marks the cells that have one, while extraInts2 and extraFlags2 do
     * the same for the background. A column's arrays stay null until setColors first writes a
     * colour.
     */
    int[][] extraInts1 = null;
    boolean[][] extraFlags1 = null;
    int[][] extraInts2 = null;
    boolean[][] extraFlags2 = null;
    /**
     * Pixel height of the header row, recomputed from the header font in buildColumns and refresh;
     * the lists start this far down and are this much shorter whenever the header is shown.
     */
    int rowHeight = 40;
    /**
     * Number of leading columns kept in place while the others scroll sideways; configure turns
     * negative values into 0 and buildColumns caps it at columnCount.
     */
    int frozenCount = 0;
    /**
     * Font size for each layout index; configureView fills both entries and every text size reads
     * the entry of owner.layoutIndex.
     */
    int[] fontSizes = new int[2];
    /**
     * Each flag enables one script event; all start enabled and setEventFlags resets them from a
     * list of event names.
     */
    boolean clickEnabled = true;
    boolean focusEnabled = true;
    boolean focusLostEnabled = true;
    boolean selectEventEnabled = true;
    boolean doubleTapEnabled = true;
    boolean keyEnabled = true;
    boolean buttonClickEnabled = true;
    boolean longPressEnabled = true;
    /**
     * With frozen columns listView holds the frozen columns inside headerLayout and frozenListView
     * the scrolling ones inside scrollLayout; without them only listView exists, inside the scroll
     * view.
     */
    TableListView listView = null;
    TableListView frozenListView = null;
    /**
     * Indexed by owner.layoutIndex, which is 0 or 1. Every two-element array here, including
     * rects and fontSizes, follows the same indexing.
     */
    int[] lastRows = new int[2];
    /**
     * The value configure stored for the current layout index.
     */
    int lastRow = 0;
    /**
     * Row dividers one pixel high in dividerColor are drawn for any dividerMode other than 0 and
     * 3.
     */
    int dividerMode = 0;
    int dividerColor = 0;
    /**
     * Set by updateScrollable: true when the visible columns fit within the control width plus one
     * percent.
     */
    boolean layoutChanged = false;
    /**
     * Holds the scrolling header buttons and the scrolling list inside scrollView when the header
     * is shown.
     */
    AbsoluteLayout scrollLayout = null;
    /**
     * Outer view returned by getView; attachView creates or adopts it and detach empties it and
     * drops the reference.
     */
    AbsoluteLayout container3 = null;
    /**
     * Created once in attachView and kept across detach and attach; it holds the frozen part, the
     * scroll view and the border drawn for a STANDARD border style.
     */
    public FormLayout headerLayout = null;
    public HorizontalScrollView2 scrollView = null;
    /**
     * Parsed form of backColor, applied to the header and lists unless transparent is set.
     */
    int backgroundColor;
    int blueColor;
    int whiteColor;
    /**
     * -1 until loadActions has read the key actions without error; afterwards the number of
     * actions read, possibly 0.
     */
    int actionCount;

    /**
     * Variables each column's value is copied to when a row is selected: variableIds are global
     * ids accepted in 0 to 999 and formVariableIds form ids accepted in 0 to 99; -1 or any value
     * outside those ranges means none.
     */
    int[] variableIds;
    int[] formVariableIds;
    /**
     * 2 centres the header text, 3 right-aligns it and any other value left-aligns it.
     */
    int[] columnAlign;
    ScriptCommand[] actions;
    /**
     * Pixel width of each column; columnValues keeps the stored widths per layout index, and
     * relayout recomputes a pixel width only where that stored value is not negative.
     */
    int[] columnWidths;
    int[][] columnValues;
    /**
     * 1 or 0 per column; every width sum multiplies by it, so a hidden column counts as zero
     * pixels.
     */
    int[] columnVisible;
    int totalWidth;
    /**
     * For numeric columns 2 puts a plus before positive values and 3 drops the leading minus of
     * negative ones.
     */
    int[] columnSignMode;
    /**
     * Evaluated from formatExprA and formatExprB; decimalSep defaults to a dot and thousandsSep is
     * cleared whenever it equals decimalSep.
     */
    String[] thousandsSep;
    String[] decimalSep;
    boolean[] roundFlags;
    /**
     * Appended to every formatted cell except a zero replaced by zeroText; evaluated from
     * suffixExpr.
     */
    String[] columnSuffix;
    /**
     * Shown instead of a numeric zero when zeroExpr is not empty.
     */
    String[] zeroText;
    String[] headerText;
    Button[] headerButtons;
    /**
     * Column type: 1 is text cut to columnMaxLen, 2 is numeric (a stored 9 is folded into 2), 3, 4
     * and 8 go through CUtil's date, time and date-time helpers, and other kinds are shown as
     * read.
     */
    int[] columnKind;
    /**
     * Decimals for numeric columns; -1 when decimalExpr is empty, which leaves the stored digits
     * as they are.
     */
    int[] columnPrecision;
    int[] columnMaxLen;
    /**
     * For kinds 3, 4 and 8, columnPrefix is the pattern passed to the unformat helpers and
     * columnPrefixA the pattern passed to the format helpers in formatCell.
     */
    String[] columnPrefixA;
    String[] columnPrefix;
    String[] decimalExpr;
    String[] formatExprA;
    String[] formatExprB;
    String[] suffixExpr;
    String[] zeroExpr;
    /**
     * 5 keeps the minimum, 6 the maximum, 3 the average, 4 the row count, 7 shows summaryText, and
     * any other value above 1 sums the column; 0 and 1 mean the column has no total.
     */
    int[] summaryType;
    String[] summaryText;
    double[] summaryValue;
    boolean[] columnFlag;
    /**
     * Alternate row backgrounds used when a cell has no override: even rows get colorLight and odd
     * rows colorDark.
     */
    int colorLight;
    int colorDark;
    Typeface headerTypeface;
    int headerStyle;
    Typeface cellTypeface;
    int cellStyle;
    boolean showHeader;
    int columnCount;
    /**
     * Only in MODE_TREE: the result field each column reads, the stored PTDIND value minus one.
     */
    int[] sortColumns;
    String titleText;
    /**
     * Maps display position to column index; buildColumns starts it as the identity, and relayout
     * and layoutColumnsLater place header buttons in this order.
     */
    int[] columnOrder;
    int headerFlag;
    /**
     * -1 gives transparent header buttons, -2 the default button drawable tinted light grey, and
     * any other value the drawable tinted with this colour.
     */
    String headerColorExpr;
    /**
     * Parallel to actions: actionParams holds each action's event value as a number, which
     * handleKey compares with the key code, and actionTypes holds its action type.
     */
    int[] actionParams;
    int[] actionTypes;
    /**
     * Cell text indexed [column][row]; each column array has capacity entries and only the first
     * rowCount entries hold published rows.
     */
    String[][] cellValues;

    /**
     * Two BoxRect entries are created because every geometry lookup is indexed by
     * owner.layoutIndex, which is either 0 or 1.
     */
    public RecordTableView() {
        typeCode = 9;
        layer = 0;
        rects = new BoxRect[2];
        rects[0] = new BoxRect();
        rects[1] = new BoxRect();
        lastRows[0] = 0;
        lastRows[1] = 0;
        caption = "";
        backColor = "000000000";
        backgroundColor = 0;
        blueColor = Color.rgb(0, 0, 255);
        whiteColor = Color.rgb(255, 255, 255);
        // -1 makes the first handleKey call load the key actions.
        actionCount = -1;
    }

    /**
     * In layout index 1 under layoutMode 2 the height is scaled before being stored; once the
     * container exists, reset applies the new rect to the container, the header and the lists.
     */
    @Override
    public void setHeight(int value) {
        if (owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2) {
            value = owner.scaleHeightValue(value);
        }
        rects[owner.layoutIndex].setHeight(value);
        if (container3 == null) return;
        reset();
    }

    /**
     * Needs container3 to exist; attachView calls it only after the container is in place.
     */
    public void setViewId(int value) {
        viewId = value;
        container3.setId(value);
    }

    @Override
    public void setAlignment(Alignment value) {
        anchorPosition = value;
    }

    @Override
    public void setForeColor(String value) {
        // foreColor is read back by getCellColors as the default cell text colour.
        // Redrawing the rows is enough to apply the new value.
        foreColor = value;
        if (listView == null) return;
        BaseAdapter adapter = (RowAdapter) listView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only stored in tag and returned by getValue; the rows and the selection are not affected.
     */
    @Override
    public void setValue(String value) {
        tag = value;
    }

    /**
     * Scaled like setHeight but with the width scale; reset then resizes the container, the header
     * and the lists.
     */
    @Override
    public void setWidth(int value) {
        if (owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2) {
            value = owner.scaleWidthValue(value);
        }
        rects[owner.layoutIndex].setWidth(value);
        if (container3 == null) return;
        reset();
    }

    /**
     * Unlike setWidth this only moves container3, converting the value on axis 1, without a full
     * reset.
     */
    @Override
    public void setX(int value) {
        if (owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2) {
            value = owner.scaleWidthValue(value);
        }
        rects[owner.layoutIndex].setX(value);
        if (container3 == null) return;
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) container3.getLayoutParams();
        lp.x = owner.convertCoordinates(value, 1);
        container3.setLayoutParams(lp);
    }

    /**
     * Moves container3 vertically, converting on axis 2 after the same layout-mode scaling as
     * setHeight.
     */
    @Override
    public void setY(int value) {
        if (owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2) {
            value = owner.scaleHeightValue(value);
        }
        rects[owner.layoutIndex].setY(value);
        if (container3 == null) return;
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) container3.getLayoutParams();
        lp.y = owner.convertCoordinates(value, 2);
        container3.setLayoutParams(lp);
    }

    /**
     * Rebuilds the header typeface from fontStyle and then, inside a UI block, resizes the header
     * buttons, recomputes rowHeight and places the lists just below the header.
     */
    @Override
    public void refresh() {
        // fontStyle 1, 4, 5 and 6 add bold and 3, 4, 6 and 7 add italic, so 4 and 6 give bold
        // italic and 0 or 2 give plain text.
        headerStyle = 0;
        int currentAngle = fontStyle;
        if (currentAngle == 1 || currentAngle == 4 || currentAngle == 5 || currentAngle == 6) {
            headerStyle |= Typeface.BOLD;
        }
        if (currentAngle == 3 || currentAngle == 4 || currentAngle == 6 || currentAngle == 7) {
            headerStyle |= Typeface.ITALIC;
        }
        headerTypeface = CUtil.CreateTypeface(fontName, currentAngle, owner.tablePrefix);
        // lastRows[layoutIndex] is overwritten only while lastRow is zero or negative.
        if (lastRow <= 0) {
            lastRows[owner.layoutIndex] = lastRow;
        }
        if (listView == null) return;
        CUtil.runOnUiThread(false, owner.uiHandler, new UiAction() {
            @Override
            public void run() {
                AbsoluteLayout.LayoutParams lp1;
                if (showHeader) {
                    if (headerButtons != null) {
                        for (int index = 0; index < columnCount; index++) {
                            if (headerButtons[index] != null) {
                                Button hb = headerButtons[index];
                                if (hb != null) {
                                    // Text size follows the current layout's entry of fontSizes,
                                    // converted by owner.convertValue.
                                    hb.setTextSize(CDadosCarregados.textSizeUnit, owner.convertValue(fontSizes[owner.layoutIndex]));
                                    // rowHeight comes from the first button only: the height of
                                    // the sample text times 1.6, so text bounds 20 pixels high
                                    // give a row of 32.
                                    if (index == 0) {
                                        Rect bounds = new Rect();
                                        hb.getPaint().getTextBounds("XIJPxijp09", 0, 10, bounds);
                                        rowHeight = (int) (bounds.height() * 1.6);
                                    }
                                }
                                AbsoluteLayout.LayoutParams buttonLp = (AbsoluteLayout.LayoutParams) hb.getLayoutParams();
                                buttonLp.height = rowHeight;
                                hb.setLayoutParams(buttonLp);
                            }
                        }
                    }
                    // Both lists start rowHeight below the top and are shortened by the same
                    // amount, so the header row and the list together fill the control's height.
                    if (frozenCount > 0) {
                        lp1 = (AbsoluteLayout.LayoutParams) listView.getLayoutParams();
                        lp1.height = owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2) - rowHeight;
                        lp1.y = rowHeight;
                        listView.setLayoutParams(lp1);
                        lp1 = (AbsoluteLayout.LayoutParams) frozenListView.getLayoutParams();
                        lp1.height = owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2) - rowHeight;
                        lp1.y = rowHeight;
                        frozenListView.setLayoutParams(lp1);
                    } else {
                        lp1 = (AbsoluteLayout.LayoutParams) listView.getLayoutParams();
                        lp1.height = owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2) - rowHeight;
                        lp1.y = rowHeight;
                        listView.setLayoutParams(lp1);
                    }
                }
                // Redraws the rows so cell views pick up the new sizes.
                BaseAdapter adapter = (RowAdapter) listView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * INVISIBLE keeps the control's space in the page; the page's focus order is relinked
     * afterwards.
     */
    @Override
    public void setViewShown(boolean value) {
        if (container3 == null) return;
        container3.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
        container.linkFocusOrder();
    }

    /**
     * Turns stored cell text into display text by column kind and then appends columnSuffix. The
     * blank summary row is returned as is, and the totals row as is for columns whose total is
     * none or plain text.
     */
    String formatCell(int row, int colNum, String value) {
        if (row == summaryRowIndex) return value;
        if (row == summaryRowIndex2 && (summaryType[colNum] <= 1 || summaryType[colNum] == 7)) return value;
        // Text columns are cut to columnMaxLen characters; -1 keeps the whole text.
        if (columnKind[colNum] == 1) {
            if (columnMaxLen[colNum] >= 0) {
                value = CUtil.Left(value, columnMaxLen[colNum]);
            }
        } else if (columnKind[colNum] == 2) {
            // The zero text is returned at once, so no suffix is added to it.
            if (!zeroExpr[colNum].equals("") && CUtil.StringToDouble(value) == 0.0d) {
                return zeroText[colNum];
            }
            // With a precision the value is rewritten through DoubleToString; a precision of -1
            // keeps the stored text as it is.
            if (columnPrecision[colNum] >= 0) {
                value = CUtil.DoubleToString(CUtil.StringToDouble(value), 12,
                columnPrecision[colNum], roundFlags[colNum]);
            }
            double x2 = CUtil.StringToDouble(value);
            // Sign mode 2 turns 5 into +5; sign mode 3 turns -5 into 5 by dropping the first
            // character.
            if (columnSignMode[colNum] == 2) {
                if (x2 > 0.0d) {
                    value = "+" + value;
                }
            } else if (columnSignMode[colNum] == 3) {
                if (x2 < 0.0d) {
                    value = CUtil.mid(value, 1);
                }
            }
            // The sign and the part after the dot are set aside, the integer part is grouped three
            // characters at a time from the right, and the parts are rejoined with decimalSep:
            // with a dot as thousands separator and a comma as decimal separator, -1234567.5
            // becomes -1.234.567,5.
            if (!thousandsSep[colNum].equals("")) {
                String neg = "";
                if (value.startsWith("-") || value.startsWith("+")) {
                    neg = CUtil.Left(value, 1);
                    value = CUtil.mid(value, 1);
                }
                String frac = "";
                if (!(value.indexOf('.') < 0)) {
                    frac = CUtil.GetToken(value, 1, '.');
                    value = CUtil.GetToken(value, 0, '.');
                }
                // Each pass takes the last three characters and drops them from value, so 1234567
                // gives 567, then 234.567, then 1.234.567.
                String left = "";
                while (!value.equals("")) {
                    if (left.equals("")) {
                        left = CUtil.Right(value, 3);
                    } else {
                        left = CUtil.Right(value, 3) + thousandsSep[colNum] + left;
                    }
                    value = CUtil.Left(value, value.length() - 3);
                }
                if (frac.equals("")) {
                    value = neg + left;
                } else {
                    value = neg + left + decimalSep[colNum] + frac;
                }
            } else {
                // Without a thousands separator only the decimal dot is replaced.
                value = value.replace(".", decimalSep[colNum]);
            }
        } else if (columnKind[colNum] == 3) {
            // The value is first parsed with columnPrefix and then rewritten with columnPrefixA;
            // either step is skipped when its pattern is empty.
            if (!columnPrefix[colNum].equals("")) {
                value = CUtil.unformatDate(value, columnPrefix[colNum]);
            }
            if (!columnPrefixA[colNum].equals("")) {
                value = CUtil.formatDate(value, columnPrefixA[colNum]);
            }
        } else if (columnKind[colNum] == 4) {
            if (!columnPrefix[colNum].equals("")) {
                value = CUtil.unformatTime(value, columnPrefix[colNum]);
            }
            if (!columnPrefixA[colNum].equals("")) {
                value = CUtil.formatTime(value, columnPrefixA[colNum]);
            }
        } else if (columnKind[colNum] == 8) {
            if (!columnPrefix[colNum].equals("")) {
                value = CUtil.unformatDateTime(value, columnPrefix[colNum]);
            }
            if (!columnPrefixA[colNum].equals("")) {
                value = CUtil.formatDateTime(value, columnPrefixA[colNum]);
            }
        }
        // The suffix is added after all kind-specific formatting, including for kinds with no
        // formatting of their own.
        if (!columnSuffix[colNum].equals("")) {
            value = value + columnSuffix[colNum];
        }
        return value;
    }

    /**
     * Reads this control's key actions from MFACT in ACTORD order into the parallel arrays
     * actions, actionTypes and actionParams, leaving out events whose names start with X, V or S,
     * whatever their case.
     */
    void loadActions() {
        DbCursor dbActions = new DbCursor(CDadosCarregados.database);
        String query = "Select ACTEVN, ACTACT, ACTPAR, ACTORD, ACTIDA From " + owner.tablePrefix + "MFACT Where ACTIDJ = " + owner.formId + " And ACTIDC = " + CUtil.intToString(ordinal) + " And ACTEVN Not Like 'X%' COLLATE NOCASE And ACTEVN Not Like 'V%' COLLATE NOCASE And ACTEVN Not Like 'S%' COLLATE NOCASE Order By ACTORD Asc";
        // After a read error actionCount stays -1, so the next handleKey tries to load again.
        if (!dbActions.open(query)) {
            CUtil.ShowMessage("Error", "Error reading the actions of the page!", owner, owner.uiHandler);
            dbActions.close();
            return;
        }
        actionCount = dbActions.getRowCount();
        // Zero rows set actionCount to 0, which stops later reloads and makes handleKey skip the
        // action lookup.
        if (actionCount == 0) {
            dbActions.close();
            return;
        }
        actions = new ScriptCommand[actionCount];
        actionTypes = new int[actionCount];
        actionParams = new int[actionCount];
        dbActions.moveFirst();
        int i = 0;
        while (!dbActions.isEof()) {
            actions[i] = new ScriptCommand();
            // Field 0 (ACTEVN) becomes actionParams, which handleKey compares with the key code;
            // field 1 (ACTACT) becomes actionTypes; fields 2 (ACTPAR) and 4 (ACTIDA) go into the
            // ScriptCommand.
            actions[i].parameter = dbActions.get(2);
            actions[i].actionId = CUtil.StringToInt(dbActions.get(4));
            actionTypes[i] = CUtil.StringToInt(dbActions.get(1));
            actionParams[i] = CUtil.StringToInt(dbActions.get(0));
            dbActions.moveNext();
            i++;
        }
        dbActions.close();
    }

    /**
     * With a control 500 pixels wide the limit is 505, so visible columns totalling 504 set
     * layoutChanged to true and 506 set it to false.
     */
    void updateScrollable() {
        layoutChanged = totalWidth <= (int) (owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1) * 1.01);
    }

    /**
     * Empties each column's linked variables, global ids in 0 to 999 and form ids in 0 to 99; the
     * flag before tablePrefix is false only for numeric columns of kind 2.
     */
    void clearVariables() {
        for (int i = 0; i < columnCount; i++) {
            if (variableIds[i] >= 0 && variableIds[i] < 1000) {
                CDadosCarregados.setVariable(null, null, variableIds[i], "", true, columnKind[i] != 2, owner.tablePrefix);
            }
            if (formVariableIds[i] >= 0 && formVariableIds[i] < 100) {
                CDadosCarregados.setVariable(owner, null, formVariableIds[i], "", true, columnKind[i] != 2, owner.tablePrefix);
            }
        }
    }

    /**
     * Copies one row's cells into the columns' linked variables, and row -1 writes empty strings.
     * Date, time and date-time columns go through the format helpers with columnPrefix first;
     * numeric columns are passed as stored.
     */
    void loadRowValues(int row) {
        String colValue;
        for (int i = 0; i < columnCount; i++) {
            boolean set = false;
            if (variableIds[i] >= 0 && variableIds[i] < 1000) set = true;
            if (formVariableIds[i] >= 0 && formVariableIds[i] < 100) set = true;
            if (set) {
                colValue = "";
                // A null cell, as in a slot not yet filled, is written as an empty string.
                if (row >= 0) {
                    if (cellValues[i][row] != null) colValue = cellValues[i][row];
                }
                if (columnKind[i] == 3) {
                    if (!columnPrefix[i].equals("")) {
                        colValue = CUtil.formatDate(colValue, columnPrefix[i]);
                    }
                } else if (columnKind[i] == 4) {
                    if (!columnPrefix[i].equals("")) {
                        colValue = CUtil.formatTime(colValue, columnPrefix[i]);
                    }
                } else if (columnKind[i] == 8) {
                    if (!columnPrefix[i].equals("")) {
                        colValue = CUtil.formatDateTime(colValue, columnPrefix[i]);
                    }
                }

                if (variableIds[i] >= 0 && variableIds[i] < 1000) {
                    CDadosCarregados.setVariable(null, null, variableIds[i], colValue, true, columnKind[i] != 2, owner.tablePrefix);
                }
                if (formVariableIds[i] >= 0 && formVariableIds[i] < 100) {
                    CDadosCarregados.setVariable(owner, null, formVariableIds[i], colValue, true, columnKind[i] != 2, owner.tablePrefix);
                }
            }
        }
    }

    /**
     * Creates or adopts the outer container, applies the stored properties, places the view in the
     * parent, and builds the columns. Any earlier container is torn down first through detach.
     */
    public boolean attachView(AbsoluteLayout parent, int z, Context ctx, View customView, boolean firstTime) {
        // A second attach first removes the listeners and children of the earlier container, so
        // nothing is added twice.
        if (container3 != null) {
            detach();
        }
        // A caller-supplied view becomes the container; otherwise a transparent one is created,
        // except on the first-time path.
        if (customView == null) {
            if (container3 == null && !firstTime) {
                container3 = new AbsoluteLayout(owner);
                container3.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            container3 = (AbsoluteLayout) customView;
        }
        // headerLayout and scrollView are created only once and survive detach, so the columns
        // buildColumns placed in them are reused.
        if (headerLayout == null) {
            headerLayout = new FormLayout(owner, null, ctx);
            scrollView = new HorizontalScrollView2(this, ctx);
            scrollView.setBackgroundColor(Color.TRANSPARENT);
        }
        scrollView.setHorizontalScrollBarEnabled(true);
        scrollView.setFocusable(true);

        // Reapplies every stored property so the views reflect values set while no views existed;
        // refresh also recomputes rowHeight.
        setVisible(visible);
        setForeColor(foreColor);
        setBackColor(backColor);
        setOpacity(opacity);
        setEditable(enabled);
        refresh();
        setBorderStyle(borderStyle);

        // When firstTime is false the container is added to parent at index z with the current
        // rect, or, if it already has a parent, just given that rect again.
        if (!firstTime) {
            if (getView().getParent() == null) {
                setViewId(z);
                if (parent != null) {
                    parent.addView(getView(), z, new AbsoluteLayout.LayoutParams(owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1), owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2), owner.convertCoordinates(rects[owner.layoutIndex].getX(), 1), owner.convertCoordinates(rects[owner.layoutIndex].getY(), 2)));
                }
            } else {
                AbsoluteLayout.LayoutParams lp2 = (AbsoluteLayout.LayoutParams) container3.getLayoutParams();
                lp2.x = owner.convertCoordinates(rects[owner.layoutIndex].getX(), 1);
                lp2.y = owner.convertCoordinates(rects[owner.layoutIndex].getY(), 2);
                lp2.width = owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1);
                lp2.height = owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2);
                container3.setLayoutParams(lp2);
            }
            // headerLayout fills the container from its origin.
            AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1), owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2), 0, 0);
            container3.addView(headerLayout, lp);
        }

        // buildColumns returns at once when it already ran, so reattaching reuses the lists and
        // buttons.
        buildColumns();
        // A failed column read leaves listView null, and then no listeners are installed.
        if (listView == null) return false;

        listView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                int flag = 0;
                // keyEventMode 1 reacts to key down, 2 to key up and 3 to both, so each press is
                // handled once or twice, or not at all for other modes.
                owner.lastKeyEvent = event;

                int action = event.getAction();
                if (action == KeyEvent.ACTION_DOWN) {
                    if (CDadosCarregados.keyEventMode == 1 || CDadosCarregados.keyEventMode == 3) {
                        flag = 1;
                    }
                } else if (action == KeyEvent.ACTION_UP) {
                    if (CDadosCarregados.keyEventMode == 2 || CDadosCarregados.keyEventMode == 3) {
                        flag = 1;
                    }
                }

                if (flag != 0) {
                    // owner.processKey runs only when handleKey saw neither a cancelling X15 event
                    // nor a stored key action that handled the key.
                    if (handleKey(KeyCodes.fromKeyCode(keyCode))) {
                        owner.processKey(KeyCodes.fromKeyCode(keyCode));
                    }
                }

                // Returning false leaves the list's own key handling, such as moving between rows,
                // in place.
                return false;
            }
        });

        // The second list gets the same key handling so keys work whichever list has focus.
        if (frozenListView != null) {
            frozenListView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    int flag = 0;
                    owner.lastKeyEvent = event;

                    int action = event.getAction();
                    if (action == KeyEvent.ACTION_DOWN) {
                        if (CDadosCarregados.keyEventMode == 1 || CDadosCarregados.keyEventMode == 3) {
                            flag = 1;
                        }
                    } else if (action == KeyEvent.ACTION_UP) {
                        if (CDadosCarregados.keyEventMode == 2 || CDadosCarregados.keyEventMode == 3) {
                            flag = 1;
                        }
                    }

                    if (flag != 0) {
                        if (handleKey(KeyCodes.fromKeyCode(keyCode))) {
                            owner.processKey(KeyCodes.fromKeyCode(keyCode));
                        }
                    }
                    return false;
                }
            });
        }

        // A tap on the header area outside the buttons runs X1, the event setEventFlags ties to
        // clickEnabled.
        if (clickEnabled) {
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionDialog action = new ActionDialog(new Handler(), owner);
                    action.runEvent(owner.formId, ordinal, "X1");
                }
            });
        }
        // A long press on the header area runs X18; returning false lets the view continue its
        // normal handling.
        if (longPressEnabled) {
            headerLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ActionDialog action = new ActionDialog(new Handler(), owner);
                    action.runEvent(owner.formId, ordinal, "X18");
                    return false;
                }
            });
        }

        return true;
    }

    /**
     * Reads this control's column definitions from MFPTD, sizes every per-column array, computes
     * widths and builds the header buttons and lists. It runs once per control: built is checked
     * at the start and set at the end.
     */
    void buildColumns() {
        AbsoluteLayout.LayoutParams lp;
        if (built) return;
        // The first query only counts the columns so the arrays can be allocated before the
        // definitions are read.
        String query = "Select PTDLBL From " + owner.tablePrefix + "MFPTD Where PTDIDC = " + CUtil.intToString(ordinal) + " And PTDPAR = 0";
        DbCursor dbColDef = new DbCursor(CDadosCarregados.database);
        if (!dbColDef.open(query)) {
            CUtil.ShowMessage("Error", "Error reading the columns from the ListView!", owner, owner.uiHandler);
            dbColDef.close();
            return;
        }
        columnCount = dbColDef.getRowCount();
        // A frozen count above the column count is clamped, so five frozen columns on a
        // three-column table freeze all three.
        if (frozenCount > columnCount) frozenCount = columnCount;
        if (displayMode == MODE_TREE) {
            sortColumns = new int[columnCount];
        }
        cellValues = new String[columnCount][];
        if (hasExtra) {
            extraInts1 = new int[columnCount][];
            extraFlags1 = new boolean[columnCount][];
            extraInts2 = new int[columnCount][];
            extraFlags2 = new boolean[columnCount][];
        }
        columnOrder = new int[columnCount];
        // Row arrays stay null until runQuery allocates them, and columnOrder starts as the
        // identity mapping.
        for (int i = 0; i < columnCount; i++) {
            cellValues[i] = null;
            columnOrder[i] = i;
            if (hasExtra) {
                extraInts1[i] = null;
                extraFlags1[i] = null;
                extraInts2[i] = null;
                extraFlags2[i] = null;
            }
        }
        capacity = 0;
        dbColDef.close();
        DbCursor dbDados = new DbCursor(CDadosCarregados.database);
        if (columnCount != 0) {
            variableIds = new int[columnCount];
            formVariableIds = new int[columnCount];
            columnAlign = new int[columnCount];
            columnWidths = new int[columnCount];
            columnValues = new int[2][columnCount];
            headerText = new String[columnCount];
            headerButtons = new Button[columnCount];
            columnKind = new int[columnCount];
            columnPrecision = new int[columnCount];
            columnMaxLen = new int[columnCount];
            columnPrefixA = new String[columnCount];
            columnPrefix = new String[columnCount];
            summaryType = new int[columnCount];
            summaryText = new String[columnCount];
            summaryValue = new double[columnCount];
            columnFlag = new boolean[columnCount];
            columnVisible = new int[columnCount];
            columnSignMode = new int[columnCount];
            thousandsSep = new String[columnCount];
            decimalSep = new String[columnCount];
            roundFlags = new boolean[columnCount];
            columnSuffix = new String[columnCount];
            zeroText = new String[columnCount];
            decimalExpr = new String[columnCount];
            formatExprA = new String[columnCount];
            formatExprB = new String[columnCount];
            suffixExpr = new String[columnCount];
            zeroExpr = new String[columnCount];
            // -1 marks a column without a linked variable until its definition row supplies one.
            for (int i = 0; i < columnCount; i++) {
                variableIds[i] = -1;
                formVariableIds[i] = -1;
            }
        }
        // Rows come in PTDORD order, which fixes the index of every per-column array; the
        // dbDados.get indexes below follow the positions in this select list.
        query = "Select PTDLBL, PTDWDT, PTDORD, PTDVAR, '1', PTDALI, PTDRND, PTDTXT, PTDCAL, PTDCAT, PTDLVR, PTDIND, PTDIPT, PTDMXL, PTDMSK, PTDMKV, PTDMLT, PTDVSB, PTDSGN, PTDTSP, PTDDSP, PTDRZS, PTDSFX, PTDWD2, PTDZCV From " + owner.tablePrefix + "MFPTD Where PTDIDC = " + CUtil.intToString(ordinal) + " And PTDPAR = 0 Order By PTDORD Asc";
        if (!dbDados.open(query)) {
            CUtil.ShowMessage("Error", "Error reading the columns from the ListView!", owner, owner.uiHandler);
            dbDados.close();
            return;
        }
        dbDados.moveFirst();
        int i = 0;
        while (!dbDados.isEof()) {
            columnAlign[i] = CUtil.StringToInt(dbDados.get(5));
            // columnValues[0] is the stored width and columnValues[1] the width for the second
            // layout: scaled in layoutModes 1 and 2, read from PTDWD2 in mode 3, otherwise the
            // same value.
            columnValues[0][i] = CUtil.StringToInt(dbDados.get(1));
            if (CDadosCarregados.layoutMode == 1 || CDadosCarregados.layoutMode == 2) {
                columnValues[1][i] = owner.scaleWidthValue(columnValues[0][i]);
            } else if (CDadosCarregados.layoutMode == 3) {
                columnValues[1][i] = CUtil.StringToInt(dbDados.get(23));
            } else {
                columnValues[1][i] = columnValues[0][i];
            }
            // The pixel width uses the entry of the current layout index, converted on axis 1.
            if (owner.layoutIndex == 0) {
                columnWidths[i] = owner.convertCoordinates(columnValues[owner.layoutIndex][i], 1);
            } else if (CDadosCarregados.layoutMode == 1 || CDadosCarregados.layoutMode == 2) {
                columnWidths[i] = owner.convertCoordinates(owner.scaleWidthValue(columnValues[owner.layoutIndex][i]), 1);
            } else {
                columnWidths[i] = owner.convertCoordinates(columnValues[owner.layoutIndex][i], 1);
            }
            headerText[i] = dbDados.get(7);
            variableIds[i] = CUtil.StringToInt(dbDados.get(3));
            formVariableIds[i] = CUtil.StringToInt(dbDados.get(10));
            columnKind[i] = CUtil.StringToInt(dbDados.get(12));
            // Kind 9 is treated as numeric kind 2 by everything below and by formatCell.
            if (columnKind[i] == 9) {
                columnKind[i] = 2;
            }

            if (columnKind[i] == 1) {
                columnPrecision[i] = 0;
                String maxLen = dbDados.get(13);
                // An empty maximum length is stored as -1, so formatCell does not cut the text.
                if (maxLen.equals("")) {
                    columnMaxLen[i] = -1;
                } else {
                    columnMaxLen[i] = CUtil.StringToInt(maxLen);
                }
                columnPrefixA[i] = "";
                columnPrefix[i] = "";
            } else if (columnKind[i] == 2) {
                decimalExpr[i] = dbDados.get(6);
                columnMaxLen[i] = -1;
                columnPrefixA[i] = "";
                columnPrefix[i] = "";
                columnSignMode[i] = CUtil.StringToInt(dbDados.get(18));
                formatExprA[i] = dbDados.get(19);
                formatExprB[i] = dbDados.get(20);
                roundFlags[i] = CUtil.StringToInt(dbDados.get(21)) == 1;
                zeroExpr[i] = dbDados.get(24);
            } else if (columnKind[i] == 3) {
                columnPrecision[i] = 0;
                columnMaxLen[i] = -1;
                columnPrefixA[i] = dbDados.get(14);
                columnPrefix[i] = dbDados.get(15);
            } else if (columnKind[i] == 4) {
                columnPrecision[i] = 0;
                columnMaxLen[i] = -1;
                columnPrefixA[i] = dbDados.get(14);
                columnPrefix[i] = dbDados.get(15);
            } else if (columnKind[i] == 8) {
                columnPrecision[i] = 0;
                columnMaxLen[i] = -1;
                columnPrefixA[i] = dbDados.get(14);
                columnPrefix[i] = dbDados.get(15);
            } else {
                columnPrecision[i] = 0;
                columnMaxLen[i] = -1;
                columnPrefixA[i] = "";
                columnPrefix[i] = "";
            }
            // summaryValue starts at zero here and is reset again by runQuery before each load.
            summaryType[i] = CUtil.StringToInt(dbDados.get(8));
            summaryText[i] = dbDados.get(9);
            summaryValue[i] = 0.0;
            // columnFlag is true only when the stored text is exactly 1.
            columnFlag[i] = dbDados.get(16).equals("1");
            if (displayMode == MODE_TREE) {
                sortColumns[i] = CUtil.StringToInt(dbDados.get(11)) - 1;
            }
            columnVisible[i] = CUtil.StringToInt(dbDados.get(17));
            suffixExpr[i] = dbDados.get(22);
            // Number formats are evaluated here without temporary variables; runQuery evaluates
            // them again with its TempVars before every load.
            if (columnKind[i] == 2) {
                if (decimalExpr[i].equals("")) {
                    columnPrecision[i] = -1;
                } else {
                    columnPrecision[i] = CUtil.StringToInt(owner.CalculaExpressaoNum(decimalExpr[i], null));
                }
                thousandsSep[i] = owner.CalculaExpressaoStr(formatExprA[i], null);
                decimalSep[i] = owner.CalculaExpressaoStr(formatExprB[i], null);
                // An empty decimal separator becomes a dot, and a thousands separator equal to it
                // is dropped so grouping cannot be mistaken for decimals.
                if (decimalSep[i].equals("")) decimalSep[i] = ".";
                if (thousandsSep[i].equals(decimalSep[i])) thousandsSep[i] = "";
                zeroText[i] = owner.CalculaExpressaoStr(zeroExpr[i], null);
            }
            columnSuffix[i] = owner.CalculaExpressaoStr(suffixExpr[i], null);
            // Any non-zero visibility becomes 1 so widths can be multiplied by it.
            if (columnVisible[i] != 0) {
                columnVisible[i] = 1;
            }
            i++;
            dbDados.moveNext();
        }
        dbDados.close();
        totalWidth = 0;
        int frozenTotal = 0;
        int scrollTotal = 0;
        // Registers each linked variable with an empty value and sums the visible widths: with
        // widths 100, 80 and 120, the middle column hidden and one frozen column, totalWidth is
        // 220, frozenTotal 100 and scrollTotal 120.
        for (i = 0; i < columnCount; i++) {
            if (variableIds[i] >= 0 && variableIds[i] < 1000) {
                CDadosCarregados.setVariable(null, null, variableIds[i], "", false, true, owner.tablePrefix);
            }
            if (formVariableIds[i] >= 0 && formVariableIds[i] < 100) {
                CDadosCarregados.setVariable(owner, null, formVariableIds[i], "", false, true, owner.tablePrefix);
            }
            totalWidth += (columnWidths[i] * columnVisible[i]);
            if (frozenCount > 0) {
                if (i < frozenCount) {
                    frozenTotal += (columnWidths[i] * columnVisible[i]);
                } else {
                    scrollTotal += (columnWidths[i] * columnVisible[i]);
                }
            }
        }

        // With frozen columns two lists are created and linked to each other through
        // setFrozenListView; listView loses its vertical scroll bar so only the scrolling list
        // shows one.
        listView = new TableListView(this, owner);
        configureListView(listView);
        if (frozenCount > 0) {
            frozenListView = new TableListView(this, owner);
            configureListView(frozenListView);
            listView.setFrozenListView(frozenListView);
            frozenListView.setFrozenListView(listView);
            listView.setVerticalScrollBarEnabled(false);
        }

        if (showHeader) {
            scrollLayout = new AbsoluteLayout(owner);
            scrollLayout.setBackgroundColor(Color.TRANSPARENT);
            int xOffset = 0;
            int frozenX = 0;
            int scrollX = 0;
            for (i = 0; i < columnCount; i++) {
                Button btn = new Button(owner);
                btn.setText(headerText[i]);
                // Header buttons use cellTypeface and cellStyle, which configureView derives from
                // headerFlag.
                btn.setTypeface(cellTypeface, cellStyle);
                btn.setTextSize(CDadosCarregados.textSizeUnit, owner.convertValue(fontSizes[owner.layoutIndex]));
                if (columnAlign[i] == 2) {
                    btn.setGravity(Gravity.CENTER);
                } else if (columnAlign[i] == 3) {
                    btn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                } else {
                    btn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                btn.setTextColor(CUtil.parseColor(titleText, owner.tablePrefix));
                if (CUtil.StringToInt(headerColorExpr) == -1) {
                    btn.setBackgroundColor(Color.TRANSPARENT);
                } else if (CUtil.StringToInt(headerColorExpr) == -2) {
                    if (borderStyle == BorderStyle.STANDARD) {
                        btn.setBackgroundDrawable(btn.getResources().getDrawable(cds.CDS.WebService.R.drawable.my_btn_default_small_border));
                    } else {
                        btn.setBackgroundDrawable(btn.getResources().getDrawable(cds.CDS.WebService.R.drawable.my_btn_default_small));
                    }
                    btn.getBackground().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
                } else {
                    if (borderStyle == BorderStyle.STANDARD) {
                        btn.setBackgroundDrawable(btn.getResources().getDrawable(cds.CDS.WebService.R.drawable.my_btn_default_small_border));
                    } else {
                        btn.setBackgroundDrawable(btn.getResources().getDrawable(cds.CDS.WebService.R.drawable.my_btn_default_small));
                    }
                    btn.getBackground().setColorFilter(CUtil.parseColor(headerColorExpr, owner.tablePrefix), PorterDuff.Mode.MULTIPLY);
                }
                btn.setPadding(5, 0, 5, 0);
                btn.setIncludeFontPadding(false);
                // rowHeight is measured on the first button, 1.6 times the sample text height, and
                // used for every button and list offset below.
                if (i == 0) {
                    Rect bounds = new Rect();
                    btn.getPaint().getTextBounds("XIJPxijp09", 0, 10, bounds);
                    rowHeight = (int) (bounds.height() * 1.6);
                }
                final int index = i;
                // Header button taps store the 1-based column in CDadosCarregados.clickedHeader
                // before running X16, so column 0 is reported as 1; nothing happens while the
                // control is disabled.
                if (buttonClickEnabled) btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!enabled) return;
                        CDadosCarregados.clickedHeader = index + 1;
                        ActionDialog action = new ActionDialog(new Handler(), owner);
                        action.runEvent(owner.formId, ordinal, "X16");
                    }
                });
                // Frozen buttons go in headerLayout at frozenX and the others in scrollLayout at
                // scrollX, each run starting at 0; widths are floored at zero.
                if (frozenCount > 0) {
                    if (i >= frozenCount) {
                        lp = new AbsoluteLayout.LayoutParams(Math.max((columnWidths[i] * columnVisible[i]), 0), rowHeight, scrollX, 0);
                        scrollLayout.addView(btn, i - frozenCount, lp);
                        scrollX += (columnWidths[i] * columnVisible[i]);
                    } else {
                        lp = new AbsoluteLayout.LayoutParams(Math.max((columnWidths[i] * columnVisible[i]), 0), rowHeight, frozenX, 0);
                        headerLayout.addView(btn, i, lp);
                        frozenX += (columnWidths[i] * columnVisible[i]);
                    }
                } else {
                    lp = new AbsoluteLayout.LayoutParams(Math.max((columnWidths[i] * columnVisible[i]), 0), rowHeight, xOffset, 0);
                    scrollLayout.addView(btn, i, lp);
                    xOffset += (columnWidths[i] * columnVisible[i]);
                }
                headerButtons[i] = btn;
            }

            // The frozen list sits in headerLayout below the header, frozenTotal wide; the
            // scrolling list sits in scrollLayout, scrollTotal wide, inside scrollView, which
            // starts frozenTotal pixels from the left and fills the rest of the control.
            if (frozenCount > 0) {
                lp = new AbsoluteLayout.LayoutParams(frozenTotal, owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2) - rowHeight, 0, rowHeight);
                headerLayout.addView(listView, frozenCount, lp);
                lp = new AbsoluteLayout.LayoutParams(scrollTotal, owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2) - rowHeight, 0, rowHeight);
                scrollLayout.addView(frozenListView, columnCount - frozenCount, lp);
                lp = new AbsoluteLayout.LayoutParams(scrollTotal, owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2), 0, 0);
                scrollView.addView(scrollLayout, 0, lp);
                lp = new AbsoluteLayout.LayoutParams(owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1) - frozenTotal, owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2), frozenTotal, 0);
                headerLayout.addView(scrollView, frozenCount + 1, lp);
            } else {
                // Without frozen columns the single list and all buttons scroll together:
                // scrollLayout is totalWidth wide and scrollView fills the control.
                lp = new AbsoluteLayout.LayoutParams(totalWidth, owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2) - rowHeight, 0, rowHeight);
                scrollLayout.addView(listView, columnCount, lp);
                lp = new AbsoluteLayout.LayoutParams(totalWidth, owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2), 0, 0);
                scrollView.addView(scrollLayout, 0, lp);
                lp = new AbsoluteLayout.LayoutParams(owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1), owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2), 0, 0);
                headerLayout.addView(scrollView, 0, lp);
            }
        } else {
            // Without a header the lists start at the top and take the full height of the control.
            if (frozenCount > 0) {
                lp = new AbsoluteLayout.LayoutParams(frozenTotal, owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2), 0, 0);
                headerLayout.addView(listView, 0, lp);
                lp = new AbsoluteLayout.LayoutParams(scrollTotal, owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2), 0, 0);
                scrollView.addView(frozenListView, 0, lp);
                lp = new AbsoluteLayout.LayoutParams(owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1) - frozenTotal, owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2), frozenTotal, 0);
                headerLayout.addView(scrollView, 1, lp);
            } else {
                lp = new AbsoluteLayout.LayoutParams(totalWidth, owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2), 0, 0);
                scrollView.addView(listView, 0, lp);
                lp = new AbsoluteLayout.LayoutParams(owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1), owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2), 0, 0);
                headerLayout.addView(scrollView, 0, lp);
            }
        }
        built = true;
        updateScrollable();
    }

    /**
     * Prepares the connection and, in displayMode 2, the select list, table list and join text
     * that runQuery puts together. Returns an empty string on success and an error message
     * otherwise; the result is kept until dataVersion changes.
     */
    String buildQuerySource() {
        // A changed data version drops the cached text so the source is rebuilt and reconnected.
        if (cacheValid && !cachedDate.equals(CDadosCarregados.dataVersion)) {
            cacheValid = false;
        }
        if (columnCount != 0 && !cacheValid) {
            // MODE_SINGLE needs no source, so no connection is opened.
            if (displayMode == MODE_SINGLE) {
                return "";
            }
            // Any earlier connection is freed before a new one replaces it.
            if (connection != null) {
                connection.FreeConnection();
            }
            connection = new DbConnection();
            filterSql = "";
            fromSql = "";
            selectSql = "";
            DbCursor dbColumns = new DbCursor(CDadosCarregados.database);
            boolean connected;
            // In mode 2 the connection is opened for the first column's table, taken from PTDIDP;
            // the other modes connect with dataDb and dataSource.
            if (displayMode == 2) {
                if (!dbColumns.open("Select PTDIDP From " + owner.tablePrefix + "MFPTD Where PTDIDC = " + CUtil.intToString(ordinal) + " And PTDPAR = 0")) {
                    String error = "Error reading the columns from the ListView!\r\n" + dbColumns.lastError;
                    dbColumns.close();
                    connection = null;
                    return error;
                }
                dbColumns.moveFirst();
                if (dbColumns.isEof()) {
                    connection = null;
                    dbColumns.close();
                    return "Error reading the columns from the ListView!\r\nNo table to use was found!";
                }
                connected = connection.connect(owner.tablePrefix, "", dbColumns.get(0), true);
            } else {
                connected = connection.connect(dataDb, dataSource, "", true);
            }
            // After a failed connect the connection's error text is returned and connection is set
            // to null.
            if (!connected) {
                String error = connection.lastError;
                connection = null;
                dbColumns.close();
                return error;
            }
            if (displayMode == 2) {
                if (!dbColumns.open("Select PTDIDP, PTDSCI, PTDORD From " + owner.tablePrefix + "MFPTD Where PTDIDC = " + CUtil.intToString(ordinal)
                        + " And PTDPAR = 0 Order By PTDORD Asc")) {
                    String error = "Error reading the columns from the ListView!\r\n" + dbColumns.lastError;
                    dbColumns.close();
                    connection.FreeConnection();
                    connection = null;
                    return error;
                }
                dbColumns.moveFirst();
                int columnIndex = 0;
                // Each column becomes table.field in column order, quoted when the connection
                // quotes identifiers; a column without a field name becomes an empty literal so
                // result positions still match column indexes.
                while (!dbColumns.isEof()) {
                    if (columnIndex != 0) {
                        selectSql = selectSql + ", ";
                    }
                    if (dbColumns.get(1).equals("")) {
                        selectSql = selectSql + "''";
                    } else if (connection.quoteIdentifiers) {
                        selectSql = selectSql + connection.tablePrefix + "\"" + dbColumns.get(0) + "\".\"" + dbColumns.get(1) + "\"";
                    } else {
                        selectSql = selectSql + connection.tablePrefix + dbColumns.get(0) + "." + dbColumns.get(1);
                    }
                    columnIndex++;
                    dbColumns.moveNext();
                }
                // Each distinct table named by the columns appears once in the FROM list, with
                // WITH (nolock) added when the connection asks for it.
                if (!dbColumns.open("Select PTDIDP From " + owner.tablePrefix + "MFPTD Where PTDIDC = " + CUtil.intToString(ordinal)
                        + " And PTDIDP<>'' Group By PTDIDP")) {
                    String error = "Error reading the columns from the ListView!\r\n" + dbColumns.lastError;
                    dbColumns.close();
                    connection.FreeConnection();
                    connection = null;
                    return error;
                }
                dbColumns.moveFirst();
                int tableIndex = 0;
                while (!dbColumns.isEof()) {
                    if (tableIndex != 0) {
                        fromSql = fromSql + ", ";
                    }
                    if (connection.quoteIdentifiers) {
                        if (connection.useNoLock) {
                            fromSql = fromSql + connection.tablePrefix + "\"" + dbColumns.get(0) + "\" WITH (nolock)";
                        } else {
                            fromSql = fromSql + connection.tablePrefix + "\"" + dbColumns.get(0) + "\"";
                        }
                    } else if (connection.useNoLock) {
                        fromSql = fromSql + connection.tablePrefix + dbColumns.get(0) + " WITH (nolock)";
                    } else {
                        fromSql = fromSql + connection.tablePrefix + dbColumns.get(0);
                    }
                    tableIndex++;
                    dbColumns.moveNext();
                }
                if (!dbColumns.open("Select PTDIDP, PTDSCI, PTDPAR, PTDORD From " + owner.tablePrefix + "MFPTD Where PTDIDC = " + CUtil.intToString(ordinal)
                        + " And PTDPAR > 0 Order By PTDPAR, PTDORD")) {
                    String error = "Error reading the columns from the ListView!\r\n" + dbColumns.lastError;
                    dbColumns.close();
                    connection.FreeConnection();
                    connection = null;
                    return error;
                }
                dbColumns.moveFirst();
                // Consecutive columns with the same PTDPAR are joined with each other
                String previousColumn = "";
                int previousGroup = 0;
                int joinCount = 0;
                // With rows A.ID and B.AID in group 1 followed by C.BID in group 2, only B.AID =
                // A.ID is produced; previousGroup starts at 0 and every group here is above 0, so
                // the first row never joins.
                while (!dbColumns.isEof()) {
                    if (previousGroup == CUtil.StringToInt(dbColumns.get(2))) {
                        if (joinCount != 0) {
                            filterSql = filterSql + " And ";
                        }
                        if (connection.quoteIdentifiers) {
                            filterSql = filterSql + connection.tablePrefix + "\"" + dbColumns.get(0) + "\".\"" + dbColumns.get(1) + "\" = " + previousColumn;
                        } else {
                            filterSql = filterSql + connection.tablePrefix + dbColumns.get(0) + "." + dbColumns.get(1) + " = " + previousColumn;
                        }
                        joinCount++;
                    }
                    previousGroup = CUtil.StringToInt(dbColumns.get(2));
                    previousColumn = connection.quoteIdentifiers ? connection.tablePrefix + "\"" + dbColumns.get(0) + "\".\"" + dbColumns.get(1) + "\""
                            : connection.tablePrefix + dbColumns.get(0) + "." + dbColumns.get(1);
                    dbColumns.moveNext();
                }
            }
            // Only a complete build marks the cache valid; every error path returns before this
            // point.
            cacheValid = true;
            cachedDate = CDadosCarregados.dataVersion;
            dbColumns.close();
        }
        return "";
    }

    public int getSelectedRow() {
        return selectedRow;
    }

    /**
     * Allocates per-column arrays of capacity times two plus 1000 entries and copies the existing
     * rows into them, so capacity goes 0, 1000, 3000, 7000. Returns empty text on success or the
     * text of any exception or error; the old arrays stay in place on failure.
     */
    String growBuffers(boolean preserve) {
        try {
            String[][] tempA = new String[columnCount][];
            // Colour arrays are grown only when column 0 already has them, since setColors
            // allocates every column at once.
            boolean needEx1 = hasExtra && extraFlags1 != null && extraFlags1[0] != null;
            int[][] tempExInt1 = null;
            boolean[][] tempExBool1 = null;
            if (needEx1) {
                tempExInt1 = new int[columnCount][];
                tempExBool1 = new boolean[columnCount][];
            }
            boolean needEx2 = hasExtra && extraFlags2 != null && extraFlags2[0] != null;
            int[][] tempExInt2 = null;
            boolean[][] tempExBool2 = null;
            if (needEx2) {
                tempExInt2 = new int[columnCount][];
                tempExBool2 = new boolean[columnCount][];
            }
            for (int col = 0; col < columnCount; col++) {
                tempA[col] = new String[(capacity * 2) + 1000];
                if (needEx1) {
                    tempExInt1[col] = new int[(capacity * 2) + 1000];
                    tempExBool1[col] = new boolean[(capacity * 2) + 1000];
                }
                if (needEx2) {
                    tempExInt2[col] = new int[(capacity * 2) + 1000];
                    tempExBool2[col] = new boolean[(capacity * 2) + 1000];
                }
            }
            // With preserve, as from fillRows, rowCount is read directly; fillRows publishes its
            // pending rows just before, so every row read is copied without waiting on loading,
            // which fillRows itself holds. Otherwise refreshRowCount waits for any load first.
            int rows = (preserve ? rowCount.get() : refreshRowCount());
            for (int row = 0; row < rows; row++) {
                for (int col2 = 0; col2 < columnCount; col2++) {
                    tempA[col2][row] = cellValues[col2][row];
                    if (needEx1) {
                        tempExInt1[col2][row] = extraInts1[col2][row];
                        tempExBool1[col2][row] = extraFlags1[col2][row];
                    }
                    if (needEx2) {
                        tempExInt2[col2][row] = extraInts2[col2][row];
                        tempExBool2[col2][row] = extraFlags2[col2][row];
                    }
                }
            }
            cellValues = tempA;
            if (needEx1) {
                extraInts1 = tempExInt1;
                extraFlags1 = tempExBool1;
            }
            if (needEx2) {
                extraInts2 = tempExInt2;
                extraFlags2 = tempExBool2;
            }
            // capacity changes only after the new arrays are in place, so readers comparing
            // against it never index past the arrays.
            capacity = capacity * 2 + 1000;
            return "";
        } catch (Exception e) {
            return e.toString();
        } catch (Error e) {
            return e.toString();
        }
    }

    /**
     * Removes one row by moving later rows up, or with -1 stops any load and empties the table.
     */
    void removeRow(int row) {
        if (row == -1) {
            // The load is stopped and waited for before the counts are zeroed, so the loader
            // cannot publish rows into the cleared table.
            stopLoading(true);
            abortFlag = false;
            rowCount.set(0);
            CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
                @Override
                public void run() {
                    loadedCount.set(0);
                    // Dropping the adapter empties both lists; insertRow and allocateRows install
                    // a new one.
                    listView.setAdapter(null);
                    if (frozenListView != null) {
                        frozenListView.setAdapter(null);
                    }
                }
            });
            selectedRow = -1;
            return;
        }
        // Waits for any load, then shifts rows up: removing row 1 of 4 copies rows 2 and 3 into 1
        // and 2 and clears row 3.
        int count = refreshRowCount();
        int last = count - 1;
        for (; row < last; row++) {
            for (int c = 0; c < columnCount; c++) {
                cellValues[c][row] = cellValues[c][row + 1];
                if (hasExtra && extraInts1 != null && extraFlags1[c] != null) {
                    extraInts1[c][row] = extraInts1[c][row + 1];
                    extraFlags1[c][row] = extraFlags1[c][row + 1];
                }
                if (hasExtra && extraInts2 != null && extraFlags2[c] != null) {
                    extraInts2[c][row] = extraInts2[c][row + 1];
                    extraFlags2[c][row] = extraFlags2[c][row + 1];
                }
            }
        }
        // The freed last slot gets empty text and, where colour arrays exist, black with its
        // override flag off.
        for (int c = 0; c < columnCount; c++) {
            cellValues[c][last] = "";
            if (hasExtra && extraInts1 != null && extraFlags1[c] != null) {
                extraInts1[c][last] = Color.rgb(0, 0, 0);
                extraFlags1[c][last] = false;
            }
            if (hasExtra && extraInts2 != null && extraFlags2[c] != null) {
                extraInts2[c][last] = Color.rgb(0, 0, 0);
                extraFlags2[c][last] = false;
            }
        }
        // rowCount drops first; loadedCount follows inside the UI block, as for every other change
        // of the count.
        rowCount.decrementAndGet();
        CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
            @Override
            public void run() {
                loadedCount.decrementAndGet();
                BaseAdapter adapter = (RowAdapter) listView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // The list keeps the same selected index after the shift, which now shows the row
                // that followed the removed one.
                scrollToRow(getSelectedRow(), true, false);
            }
        });
    }

    /**
     * Returns the first row at or after startRow whose cell parses to the same number, or -1. The
     * second pass runs after waitWhileLoading and continues where the first stopped, so rows
     * arriving from a background load are searched too.
     */
    int findRowByValue(int startRow, int col, double value) {
        // A column past the end finds nothing.
        if (col >= columnCount) return -1;
        for (int attempt = 0; attempt < 2; attempt++) {
            for (; startRow < rowCount.get(); startRow++) {
                if (CUtil.StringToDouble(cellValues[col][startRow]) == value) {
                    return startRow;
                }
            }
            waitWhileLoading();
        }
        return -1;
    }

    /**
     * Disables every event and then enables those named in text, split at
     * CDadosCarregados.tokenSeparator and matched ignoring case. An empty text leaves every event
     * disabled; X17 is accepted but sets nothing, and unknown names are ignored.
     */
    @Override
    public void setEventFlags(String text) {
        clickEnabled = false;
        focusEnabled = false;
        focusLostEnabled = false;
        selectEventEnabled = false;
        doubleTapEnabled = false;
        keyEnabled = false;
        buttonClickEnabled = false;
        longPressEnabled = false;
        if (text.equals("")) {
            return;
        }
        String part;
        CMyToken tok = new CMyToken(text, CDadosCarregados.tokenSeparator);
        while (tok.HasTokens()) {
            part = tok.GetNextToken();
            if (part.equalsIgnoreCase("X1")) {
                clickEnabled = true;
            } else if (part.equalsIgnoreCase("X2")) {
                focusEnabled = true;
            } else if (part.equalsIgnoreCase("X3")) {
                focusLostEnabled = true;
            } else if (part.equalsIgnoreCase("X6")) {
                selectEventEnabled = true;
            } else if (part.equalsIgnoreCase("X7")) {
                doubleTapEnabled = true;
            } else if (part.equalsIgnoreCase("X15")) {
                keyEnabled = true;
            } else if (part.equalsIgnoreCase("X16")) {
                buttonClickEnabled = true;
            } else if (part.equalsIgnoreCase("X17")) {
            } else if (part.equalsIgnoreCase("X18")) {
                longPressEnabled = true;
            }
        }
    }

    /**
     * Finds the first row at or after startRow whose stored text equals value, case-sensitively
     * when rdb is true and ignoring case otherwise, or -1. For date and time columns value is
     * first converted with columnPrefix so it is compared in stored form.
     */
    int findRow(int startRow, int col, boolean rdb, String value) {
        if (col >= columnCount) return -1;
        if (columnKind[col] == 3) {
            if (!columnPrefix[col].equals("")) {
                value = CUtil.unformatDate(value, columnPrefix[col]);
            }
        } else if (columnKind[col] == 4) {
            if (!columnPrefix[col].equals("")) {
                value = CUtil.unformatTime(value, columnPrefix[col]);
            }
        } else if (columnKind[col] == 8) {
            if (!columnPrefix[col].equals("")) {
                value = CUtil.unformatDateTime(value, columnPrefix[col]);
            }
        }
        // Two passes like findRowByValue: the second one, after waiting for the load, covers rows
        // added meanwhile.
        for (int attempt = 0; attempt < 2; attempt++) {
            for (; startRow < rowCount.get(); startRow++) {
                String value2 = cellValues[col][startRow];
                if (rdb) {
                    if (value2.equals(value)) {
                        return startRow;
                    }
                } else {
                    if (value2.equalsIgnoreCase(value)) {
                        return startRow;
                    }
                }
            }
            waitWhileLoading();
        }
        return -1;
    }

    /**
     * Reports the colours for one cell. Returns false when colours are not enabled or the indices
     * are out of range. A cell without an override gets the control's text colour (foreColor, set by
     * setForeColor) and the alternating odd/even row background by row parity. It does not wait for
     * a background load, because RowAdapter calls it on the UI thread.
     */
    boolean getCellColors(int row, int col, IntHolder color, IntHolder bgColor_) {
        if (!hasExtra) return false;
        if (row >= rowCount.get()) return false;
        if (col >= columnCount) return false;
        if (row < 0) return false;
        if (col < 0) return false;

        if (color != null) {
            if (extraFlags1[col] == null) {
                color.value = CUtil.parseColor(foreColor, owner.tablePrefix);
            } else {
                if (extraFlags1[col][row]) {
                    color.value = extraInts1[col][row];
                } else {
                    color.value = CUtil.parseColor(foreColor, owner.tablePrefix);
                }
            }
        }
        if (bgColor_ != null) {
            if (extraFlags2[col] == null) {
                // Row 3 gets colorDark and row 4 colorLight.
                bgColor_.value = (row % 2 != 0 ? colorDark : colorLight);
            } else {
                if (extraFlags2[col][row]) {
                    bgColor_.value = extraInts2[col][row];
                } else {
                    bgColor_.value = (row % 2 != 0 ? colorDark : colorLight);
                }
            }
        }
        return true;
    }

    /**
     * Waits until no background load runs, so the count is final; code that must not block, such
     * as getCellColors, reads rowCount directly.
     */
    int refreshRowCount() {
        waitWhileLoading();
        return rowCount.get();
    }

    /**
     * Gives the cell text with date, time and date-time columns formatted by columnPrefix and
     * other kinds unchanged. Reading within ten rows of the loaded end waits while loading: row 95
     * with 100 rows loaded waits until 106 rows exist or the load ends.
     */
    String getCellText(int row, int col) {
        if ((row + 10) > rowCount.get()) waitForRows(row);
        // Rows beyond the loaded count, and null cells, read as empty text.
        if (row >= rowCount.get()) return "";
        String rv = cellValues[col][row];
        if (rv == null) return "";
        if (columnKind[col] == 3) {
            if (!columnPrefix[col].equals("")) {
                rv = CUtil.formatDate(rv, columnPrefix[col]);
            }
        } else if (columnKind[col] == 4) {
            if (!columnPrefix[col].equals("")) {
                rv = CUtil.formatTime(rv, columnPrefix[col]);
            }
        } else if (columnKind[col] == 8) {
            if (!columnPrefix[col].equals("")) {
                rv = CUtil.formatDateTime(rv, columnPrefix[col]);
            }
        }
        return rv;
    }

    @Override
    public boolean attachTo(AbsoluteLayout parent, int z, Context ctx, View customView) {
        return attachView(parent, z, ctx, customView, false);
    }

    /**
     * Inserts an empty row at row, or appends one when row is out of range, and stores the final
     * position in result. Rows are counted after waiting for any load, and the arrays grow first
     * when full; returns the growBuffers error text if growing fails.
     */
    String insertRow(int row, boolean scrollFlag, IntHolder result) {
        final int count = refreshRowCount();
        if (row >= 0 && row < count) {
            // At count equal to capacity the shift would need one more slot than exists, so the
            // arrays grow first.
            if (count >= capacity) {
                String error = growBuffers(false);
                if (!error.equals("")) {
                    return error;
                }
            }
            shiftRows(row);
            // rowCount goes up before the cells are cleared so setCellValue accepts the new row
            // index.
            rowCount.incrementAndGet();
            for (int col = 0; col < columnCount; col++) {
                setCellValue(row, col, "", false, scrollFlag);
                if (hasExtra && extraFlags1 != null && extraFlags1[col] != null) {
                    extraFlags1[col][row] = false;
                }
                if (hasExtra && extraFlags2 != null && extraFlags2[col] != null) {
                    extraFlags2[col][row] = false;
                }
            }
        } else {
            if (count >= capacity) {
                String error = growBuffers(false);
                if (!error.equals("")) {
                    return error;
                }
            }
            rowCount.incrementAndGet();
            for (int col = 0; col < columnCount; col++) {
                setCellValue(count, col, "", false, scrollFlag);
                if (hasExtra && extraFlags1 != null && extraFlags1[col] != null) {
                    extraFlags1[col][count] = false;
                }
                if (hasExtra && extraFlags2 != null && extraFlags2[col] != null) {
                    extraFlags2[col][count] = false;
                }
            }
            // Appending uses count as the position: with 5 rows and row -1 the new row is 5.
            row = count;
        }
        CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
            @Override
            public void run() {
                loadedCount.incrementAndGet();
                // A table that was empty has no adapter, so one is created and shared by both
                // lists.
                if (count == 0) {
                    RowAdapter adapter = new RowAdapter(RecordTableView.this);
                    listView.setAdapter(adapter);
                    if (frozenListView != null) {
                        frozenListView.setAdapter(adapter);
                    }
                }
            }
        });
        result.value = row;
        return "";
    }

    /**
     * Sets text and/or background colour overrides for one cell, a whole row (col below 0), a
     * whole column (row below 0) or every cell (both below 0). Returns false when colours are not
     * enabled or the row or column is past the end; all asks for a redraw afterwards.
     */
    boolean setColors(int row, int col, boolean foreground, int fgColor, boolean background, int bgColor, boolean all) {
        if (!hasExtra) return false;
        int count = refreshRowCount();
        if (row >= count) return false;
        if (col >= columnCount) return false;
        int lastRowIndex;
        // A negative row covers rows 0 to count-1, so row -1 with 10 rows covers rows 0 to 9.
        if (row < 0) {
            lastRowIndex = count - 1;
            row = 0;
        } else {
            lastRowIndex = row;
        }
        int lastCol;
        if (col < 0) {
            lastCol = columnCount - 1;
            col = 0;
        } else {
            lastCol = col;
        }
        if (foreground) {
            // The first colour write allocates arrays for every column at the current capacity,
            // with the flags of loaded rows cleared.
            if (extraFlags1[col] == null) {
                for (int i = 0; i < columnCount; i++) {
                    extraInts1[i] = new int[capacity];
                    extraFlags1[i] = new boolean[capacity];
                    for (int row2 = 0; row2 < count; row2++) {
                        extraFlags1[i][row2] = false;
                    }
                }
            }
            for (int col2 = col; col2 <= lastCol; col2++) {
                for (int row3 = row; row3 <= lastRowIndex; row3++) {
                    extraInts1[col2][row3] = fgColor;
                    extraFlags1[col2][row3] = true;
                }
            }
        }
        if (background) {
            if (extraFlags2[col] == null) {
                for (int i = 0; i < columnCount; i++) {
                    extraInts2[i] = new int[capacity];
                    extraFlags2[i] = new boolean[capacity];
                    for (int row4 = 0; row4 < count; row4++) {
                        extraFlags2[i][row4] = false;
                    }
                }
            }
            for (int col3 = col; col3 <= lastCol; col3++) {
                for (int row5 = row; row5 <= lastRowIndex; row5++) {
                    extraInts2[col3][row5] = bgColor;
                    extraFlags2[col3][row5] = true;
                }
            }
        }
        if (all) {
            CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
                @Override
                public void run() {
                    BaseAdapter adapter = (RowAdapter) listView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        return true;
    }

    /**
     * Removes the listeners attachView installed and empties and drops container3; headerLayout,
     * the lists and built are kept so a later attach reuses them.
     */
    @Override
    public boolean detach() {
        if (listView != null) {
            listView.setOnKeyListener(null);
        }
        if (frozenListView != null) {
            frozenListView.setOnKeyListener(null);
        }
        if (headerLayout != null) {
            if (clickEnabled) headerLayout.setOnClickListener(null);
            if (longPressEnabled) headerLayout.setOnLongClickListener(null);
        }
        if (container3 != null) {
            container3.removeAllViews();
            container3 = null;
        }
        return true;
    }

    /**
     * Stores one cell's text and returns false for rows or columns out of range. Near the loaded
     * end it first waits for more rows; refreshRow redraws the lists and scrollFlag scrolls back
     * to the selected row.
     */
    boolean setCellValue(int row, int colNum, String value, boolean refreshRow, boolean scrollFlag) {
        if ((row + 10) > rowCount.get()) waitForRows(row);
        // The second check runs only when the first fails and waits for the whole load, so a row a
        // background load is still producing is accepted once it exists.
        if (row >= rowCount.get() && row >= refreshRowCount()) {
            return false;
        }
        if (colNum < 0) return false;
        if (colNum >= columnCount) return false;
        cellValues[colNum][row] = value;
        if (refreshRow) {
            CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
                @Override
                public void run() {
                    BaseAdapter adapter = (RowAdapter) listView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        if (scrollFlag) {
            CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
                @Override
                public void run() {
                    scrollToRow(getSelectedRow(), false, false);
                }
            });
        }
        return true;
    }

    /**
     * Makes row the selected row, copies its cells into the linked variables and runs events. X6
     * runs when the selection changes, or in MODE_MULTI when previousRow changes; a given
     * eventType then runs after it through runEventThen, or alone when X6 did not run.
     */
    void onRowSelected(int row, String eventType) {
        boolean handled = false;
        int oldSelected = selectedRow;
        int oldPrev = previousRow;
        selectedRow = row;
        previousRow = pendingRow;
        BaseAdapter adapter = (RowAdapter) listView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadRowValues(row);
        if (selectEventEnabled) {
            // Tapping the already-selected row with X1 skips X6 and runs only X1.
            if (oldSelected != row || (hasExtra && mode3 == MODE_MULTI && previousRow != oldPrev)) {
                handled = true;
                ActionDialog action = new ActionDialog(new Handler(), owner);
                if (eventType.equals("")) {
                    action.runEvent(owner.formId, ordinal, "X6");
                } else {
                    action.runEventThen(owner.formId, ordinal, "X6", eventType);
                }
            }
        }
        if (!handled && !eventType.equals("")) {
            ActionDialog action = new ActionDialog(new Handler(), owner);
            action.runEvent(owner.formId, ordinal, eventType);
        }
    }

    @Override
    public String getShownText() {
        return shownText;
    }

    /**
     * Runs the key handling for one key code and returns true when the form should still process
     * the key. A true result from the X15 event, or a stored action whose event value equals the
     * key and that runKeyActions reports as handled, makes the result false.
     */
    boolean handleKey(int key) {
        boolean cancel = false, handled = false;
        ActionDialog action;

        // Actions are loaded on the first key, and again later if that load failed.
        if (actionCount == -1) loadActions();

        // The key is stored in CDadosCarregados.lastKeyCode before any event runs.
        CDadosCarregados.lastKeyCode = key;
        if (keyEnabled) {
            action = new ActionDialog(new Handler(), owner);
            cancel = action.runEvent(owner.formId, ordinal, "X15");
        }

        if (actionCount > 0) {
            boolean found = false;
            for (int i = 0; i < actionCount; i++) {
                // runKeyActions is called only when at least one stored action has this key as its
                // event value.
                if (actionParams[i] == key) {
                    found = true;
                    break;
                }
            }
            if (found) {
                action = new ActionDialog(new Handler(), owner);
                handled = action.runKeyActions(actionCount, actions, actionTypes, ordinal, key, actionParams, null);
            }
        }

        return !cancel && !handled;
    }

    @Override
    public int getItemCount() {
        // Waits for any background load, so the count includes every row.
        return refreshRowCount();
    }

    /**
     * Only moves previousRow and redraws; selectedRow and the linked variables stay as they are.
     */
    public void setCurrentRow(int row) {
        previousRow = row;
        BaseAdapter adapter = (RowAdapter) listView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getHeight() {
        return rects[owner.layoutIndex].getHeight();
    }

    /**
     * Sets selectedRow and loads its values, or clears the linked variables when row is -1 or past
     * the loaded rows, the latter also setting selectedRow to -1. forceUpdate moves both lists to
     * the row and redraws; X6 runs only when transferFocus is set, the selection changed and X6 is
     * enabled.
     */
    boolean scrollToRow(int row, boolean forceUpdate, boolean transferFocus) {
        if (forceUpdate) {
            listView.setSelection(row);
            if (frozenListView != null) frozenListView.setSelection(row);
        }
        int oldRow = selectedRow;
        selectedRow = row;
        if (forceUpdate) {
            BaseAdapter adapter = (RowAdapter) listView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        if (row == -1) {
            clearVariables();
        } else if (row >= rowCount.get()) {
            selectedRow = -1;
            clearVariables();
        } else {
            loadRowValues(row);
            if (forceUpdate) {
                // The lists are moved again after loading the row's values so both show the row
                // after the redraw.
                listView.setSelection(row);
                if (frozenListView != null) frozenListView.setSelection(row);
            }
        }
        if (transferFocus && oldRow != selectedRow && selectEventEnabled) {
            ActionDialog action = new ActionDialog(new Handler(), owner);
            action.runEvent(owner.formId, ordinal, "X6");
        }
        return true;
    }

    /**
     * Builds the statement for the current mode, clears all rows and loads the new result: mode 1
     * loads on a background thread, other modes before returning. Returns empty text on success or
     * when there is nothing to load, and an error message otherwise. buildColumns must have run
     * first, since every per-column array is indexed here.
     */
    String runQuery(int mode) {
        // Waits for another runQuery to finish; CUtil.Sleep(100) between checks.
        while (queryRunning) {
            CUtil.Sleep(100);
        }
        queryRunning = true;

        if (displayMode == MODE_SINGLE) {
            queryRunning = false;
            return "";
        }
        if (displayMode == 0) {
            queryRunning = false;
            return "";
        }
        baseSql = "";
        // Any running load is stopped and waited for before the rows are cleared.
        stopLoading(true);
        abortFlag = false;
        if (columnCount == 0) {
            queryRunning = false;
            return "";
        }

        // Both counts drop to zero and both lists lose their adapter, so nothing reads the old
        // arrays while they are replaced.
        rowCount.set(0);
        CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
            @Override
            public void run() {
                loadedCount.set(0);
                listView.setAdapter(null);
                if (frozenListView != null) {
                    frozenListView.setAdapter(null);
                }
            }
        });

        selectedRow = -1;

        // A fresh TempVars with the project's variables serves the SQL and format expressions
        // evaluated below.
        TempVars tempVars = new TempVars();
        ErrorState errorState = new ErrorState();
        tempVars.errorState = errorState;
        errorState.status = 0;
        errorState.code = 0;
        errorState.message = "";
        errorState.details = "";
        tempVars.subProjectPrefix = owner.tablePrefix;
        VariableList holder = new VariableList(null);
        StringVariableList stringListHolder = new StringVariableList(null);
        CDadosCarregados.loadProjectVariables(tempVars.subProjectPrefix, holder, stringListHolder);
        tempVars.variaveisProject = holder.value;
        tempVars.variaveisStringProject = stringListHolder.values;

        String query;
        // Linked variables are emptied because the selection is reset to -1.
        clearVariables();

        query = buildQuerySource();
        if (!query.equals("")) {
            queryRunning = false;
            return query;
        }

        if (connection == null) {
            queryRunning = false;
            return "";
        }
        DialogHelper dialogHelper = new DialogHelper(owner);
        StringHolder stringHolder = new StringHolder("");
        if (displayMode == 2) {
            // In mode 2 the query starts from the cached select and table lists; filterSql, when
            // present, joins the tables in the WHERE clause.
            query = "Select " + selectSql + " From " + fromSql;

            if (!filterSql.equals("")) {
                // For server version 2.4 the clauses come from buildClause, and a filter that
                // starts with ORDER BY or GROUP BY, with one or two spaces, is appended as is
                // instead of after And.
                if (serverVersion.equals("2.4")) {
                    query = query + " Where " + filterSql;
                    String orderBy = dialogHelper.buildClause(orderExpr, null, connection.quoteIdentifiers, false, connection.tablePrefix, tempVars);
                    String whereExpr = dialogHelper.buildClause(orderByClause, null, connection.quoteIdentifiers, false, connection.tablePrefix, tempVars);
                    if (!whereExpr.equals("")) {
                        String trimmed = whereExpr.trim();
                        if (!CUtil.Left(trimmed, 8).equalsIgnoreCase("ORDER BY")
                                && !CUtil.Left(trimmed, 8).equalsIgnoreCase("GROUP BY")
                                && !CUtil.Left(trimmed, 9).equalsIgnoreCase("ORDER  BY")
                                && !CUtil.Left(trimmed, 9).equalsIgnoreCase("GROUP  BY")) {
                            query = query + " And " + trimmed;
                        } else {
                            query = query + " " + trimmed;
                        }
                    }
                    if (!orderBy.equals("")) {
                        query = query + " Order By " + orderBy.trim();
                    }
                } else {
                    // Otherwise evaluateSql gets the query through stringHolder and the query is
                    // read back from it afterwards, so any change made to it there is kept.
                    stringHolder.value = query;
                    String whereExpr = dialogHelper.evaluateSql(orderByClause, tempVars, 1, 1,
                            stringHolder, connection.quoteIdentifiers, connection.useNoLock, connection.tablePrefix, null, 0, null, 0).trim();
                    query = stringHolder.value + " Where " + filterSql;
                    if (!whereExpr.equals("")) {
                        query = query + " And " + whereExpr;
                    }
                    String orderBy = dialogHelper.evaluateSql(orderExpr, tempVars, 1, 1,
                            null, true, false, "", null, 0, null, 0).trim();
                    if (!orderBy.equals("")) {
                        query = query + " Order By " + orderBy;
                    }
                }
            } else {
                // Without join conditions the filter opens the WHERE clause itself.
                if (serverVersion.equals("2.4")) {
                    String orderBy = dialogHelper.buildClause(orderExpr, null, connection.quoteIdentifiers, false, connection.tablePrefix, tempVars);
                    String whereExpr = dialogHelper.buildClause(orderByClause, null, connection.quoteIdentifiers, false, connection.tablePrefix, tempVars);
                    if (!whereExpr.equals("")) {
                        String trimmed = whereExpr.trim();
                        if (!CUtil.Left(trimmed, 8).equalsIgnoreCase("ORDER BY")
                                && !CUtil.Left(trimmed, 8).equalsIgnoreCase("GROUP BY")
                                && !CUtil.Left(trimmed, 9).equalsIgnoreCase("ORDER  BY")
                                && !CUtil.Left(trimmed, 9).equalsIgnoreCase("GROUP  BY")) {
                            query = query + " Where " + trimmed;
                        } else {
                            query = query + " " + trimmed;
                        }
                    }
                    if (!orderBy.equals("")) {
                        query = query + " Order By " + orderBy.trim();
                    }
                } else {
                    stringHolder.value = query;
                    String whereExpr = dialogHelper.evaluateSql(orderByClause, tempVars, 1, 1,
                            stringHolder, connection.quoteIdentifiers, connection.useNoLock, connection.tablePrefix, null, 0, null, 0).trim();
                    query = stringHolder.value;
                    if (!whereExpr.equals("")) {
                        query = query + " Where " + whereExpr;
                    }
                    String orderBy = dialogHelper.evaluateSql(orderExpr, tempVars, 1, 1,
                            null, true, false, "", null, 0, null, 0).trim();
                    if (!orderBy.equals("")) {
                        query = query + " Order By " + orderBy;
                    }
                }
            }
        } else {
            // Other modes run the evaluated sqlSimpleSelect as the whole statement.
            query = dialogHelper.evaluateSql(sqlSimpleSelect, tempVars, 1, 1,
                    null, true, false, "", null, 0, null, 0);
        }

        // The old row and colour arrays are dropped; allocateRows sizes new row arrays from the
        // record count.
        for (int i = 0; i < columnCount; i++) {
            if (cellValues[i] != null) cellValues[i] = null;
            if (hasExtra && extraInts1 != null) {
                if (extraInts1[i] != null) extraInts1[i] = null;
                if (extraFlags1[i] != null) extraFlags1[i] = null;
            }
            if (hasExtra && extraInts2 != null) {
                if (extraInts2[i] != null) extraInts2[i] = null;
                if (extraFlags2[i] != null) extraFlags2[i] = null;
            }
        }
        capacity = 0;
        hasSummary = false;
        summaryRowIndex = -1;
        summaryRowIndex2 = -1;
        // Summary totals restart at zero, and number formats and suffixes are evaluated again with
        // the current variables.
        for (int i = 0; i < columnCount; i++) {
            if (summaryType[i] > 1) {
                summaryValue[i] = 0.0;
                hasSummary = true;
            }
            if (columnKind[i] == 2) {
                if (decimalExpr[i].equals("")) {
                    columnPrecision[i] = -1;
                } else {
                    columnPrecision[i] = CUtil.StringToInt(owner.CalculaExpressaoNum(decimalExpr[i], null));
                }
                thousandsSep[i] = owner.CalculaExpressaoStr(formatExprA[i], tempVars);
                decimalSep[i] = owner.CalculaExpressaoStr(formatExprB[i], tempVars);
                if (decimalSep[i].equals("")) decimalSep[i] = ".";
                if (thousandsSep[i].equals(decimalSep[i])) thousandsSep[i] = "";
                zeroText[i] = owner.CalculaExpressaoStr(zeroExpr[i], tempVars);
            }
            columnSuffix[i] = owner.CalculaExpressaoStr(suffixExpr[i], tempVars);
        }

        baseSql = query;

        if (connection.usePaging) {
            rowOffset = 0;
            if (!CUtil.Left(query, 6).equalsIgnoreCase("pragma")) {
                limitSql = baseSql + " LIMIT " + limitText + " OFFSET " + CUtil.intToString(rowOffset);
            } else {
                limitSql = baseSql;
            }
        }

        // On failure the connection is freed and the error returned; the row arrays stay dropped.
        if (!connection.Execute(connection.usePaging ? limitSql : baseSql)) {
            query = "Error executing query!\r\n" + connection.lastError;
            connection.FreeConnection();
            queryRunning = false;
            return query;
        }

        allocateRows();

        if (mode == 1) {
            // loading is set before the thread starts, so a waitWhileLoading right after this call
            // already waits for it.
            loading = true;
            abortFlag = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fillRows(mode);
                    loading = false;
                }
            }).start();
            // The short pause gives the loader thread time to start before the caller
            // continues.
            CUtil.Sleep(50);
        } else {
            // A synchronous fill reports failure as a fixed message; fillRows has already shown
            // the detailed error.
            if (!fillRows(mode)) {
                queryRunning = false;
                return "Error adding records to table control!";
            }
        }
        queryRunning = false;
        return "";
    }

    /**
     * container3, which is null before the first attach and after detach.
     */
    @Override
    public View getView() {
        return container3;
    }

    /**
     * Sizes each column for the whole result plus 102 spare rows, so 250 records give a capacity
     * of 352, and installs a fresh adapter shared by both lists.
     */
    void allocateRows() {
        capacity = connection.GetRecordCount() + 2 + 100;
        for (int i = 0; i < columnCount; i++) {
            cellValues[i] = new String[capacity];
        }
        CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
            @Override
            public void run() {
                RowAdapter adapter = new RowAdapter(RecordTableView.this);
                listView.setAdapter(adapter);
                if (frozenListView != null) {
                    frozenListView.setAdapter(adapter);
                }
            }
        });
    }

    @Override
    public String getValue() {
        return tag;
    }

    /**
     * Applies the colour, selection-mode, initial-row and frozen-column settings only when
     * hasExtra1 is true; otherwise the call changes nothing. Negative frozen counts become 0.
     */
    void configure(boolean hasExtra1, boolean focusFirst, int initialRow, int initialCol, boolean transparent1, int colorLight1, int colorDark1, int blueColor, int whiteColor, int mode3, boolean clickEnabled1, boolean focusEnabled1, boolean focusLostEnabled1, int frozenCount1) {
        if (!hasExtra1) return;
        hasExtra = hasExtra1;
        colorLight = colorLight1;
        colorDark = colorDark1;
        this.blueColor = blueColor;
        this.whiteColor = whiteColor;
        this.mode3 = mode3;
        if (hasExtra) {
            // initialRow and initialCol become the two per-layout entries of lastRows, and lastRow
            // takes the entry of the current layout.
            lastRows[0] = initialRow;
            lastRows[1] = initialCol;
            lastRow = lastRows[owner.layoutIndex];
        }
        transparent = transparent1;
        frozenCount = frozenCount1;
        if (frozenCount1 < 0) frozenCount = 0;
    }

    /**
     * Stores the header settings and the font size, turning a size of 0 or less into 10, and
     * derives the second layout's size from the layout mode. headerFlag chooses bold and italic
     * the way fontStyle does in refresh.
     */
    public void configureView(boolean showHeader1, int fontPoints, String titleExpr, int headerFlag1, String headerColor) {
        showHeader = showHeader1;
        fontSizes[0] = fontPoints;
        titleText = PathUtil.resolve(titleExpr, owner.tablePrefix);
        headerFlag = headerFlag1;
        headerColorExpr = PathUtil.resolve(headerColor, owner.tablePrefix);
        if (fontSizes[0] <= 0) fontSizes[0] = 10;
        if (CDadosCarregados.layoutMode == 1 || CDadosCarregados.layoutMode == 2) {
            fontSizes[1] = owner.scaleHeightValue(fontSizes[0]);
        } else if (CDadosCarregados.layoutMode == 3) {
            fontSizes[1] = (int) (fontSizes[0] * ((double) fontSizes[1] / fontSizes[0]));
        } else {
            fontSizes[1] = fontSizes[0];
        }
        cellStyle = 0;
        int h2 = headerFlag;
        if (h2 == 1 || h2 == 4 || h2 == 5 || h2 == 6) {
            cellStyle |= Typeface.BOLD;
        }
        if (h2 == 3 || h2 == 4 || h2 == 6 || h2 == 7) {
            cellStyle |= Typeface.ITALIC;
        }
        cellTypeface = CUtil.CreateTypeface(fontName, h2, owner.tablePrefix);
    }

    @Override
    public int getWidth() {
        return rects[owner.layoutIndex].getWidth();
    }

    /**
     * Marks the column shown or hidden; relayout then recomputes the widths and header positions.
     */
    void setColumnVisible(int col, boolean value) {
        if (value) {
            columnVisible[col] = 1;
        } else {
            columnVisible[col] = 0;
        }
        relayout();
    }

    @Override
    public int getX() {
        return rects[owner.layoutIndex].getX();
    }

    /**
     * Sets one column's width: 0 or more is converted and used directly, -1 or other negatives fit
     * the widest cell of the first maxRows rows (all when maxRows is 0 or less), and -2 also fits
     * the header text. columnValues is set to -1 so relayout keeps this width.
     */
    void measureColumn(int col, int width, int maxRows) {
        columnValues[owner.layoutIndex][col] = -1;
        if (width >= 0) {
            columnWidths[col] = owner.convertCoordinates(width, 1);
        } else {
            RowAdapter adapter = (RowAdapter) listView.getAdapter();
            TextView testView = new TextView(owner);
            testView.setSingleLine(true);
            testView.setTypeface(headerTypeface, headerStyle);
            testView.setTextSize(CDadosCarregados.textSizeUnit, owner.convertValue(fontSizes[owner.layoutIndex]));
            // Each measurement adds 0.6 of rowHeight as padding, so a rowHeight of 32 adds 19
            // pixels.
            int padding = (int) (rowHeight * 0.6);
            int colIndex = 0;
            int maxRight = 0;
            for (int appRow = 0; appRow < rowCount.get() && (appRow < maxRows || maxRows <= 0); appRow++) {
                int f = 0;
                try {
                    // Cells are measured as formatCell renders them; an exception there leaves
                    // that row at zero.
                    f = (int) testView.getPaint().measureText(formatCell(appRow, col, cellValues[col][appRow])) + padding;
                } catch (Exception e) {
                }
                maxRight = Math.max(maxRight, f);
            }
            if (width == -2) {
                TextView headerView = new TextView(owner);
                headerView.setSingleLine(true);
                headerView.setTypeface(cellTypeface, cellStyle);
                headerView.setTextSize(CDadosCarregados.textSizeUnit, owner.convertValue(fontSizes[owner.layoutIndex]));
                int f = 0;
                try {
                    f = (int) headerView.getPaint().measureText(headerText[col]) + padding;
                } catch (Exception e) {
                }
                maxRight = Math.max(maxRight, f);
            }
            columnWidths[col] = maxRight;
            // The last column fills any space left in the control
            if (col == (columnCount - 1)) {
                int sumW = 0;
                for (; colIndex < columnCount - 1; colIndex++) {
                    sumW += (columnWidths[colIndex] * columnVisible[colIndex]);
                }
                // The space is headerLayout's width: with 400 pixels available and earlier columns
                // totalling 100, a last column measured at 150 becomes 300.
                int availW = headerLayout.getLayoutParams().width;
                if (columnWidths[col] * columnVisible[col] + sumW < availW) {
                    columnWidths[col] = availW - sumW;
                }
            }
        }
    }

    @Override
    public int getY() {
        return rects[owner.layoutIndex].getY();
    }

    /**
     * Applies dividers, background, focus and enabled state to one of the two lists and connects
     * its click, selection, focus and gesture listeners to the control's events.
     */
    void configureListView(final TableListView list) {
        if (dividerMode != 0 && dividerMode != 3) {
            list.setDivider(new ColorDrawable(dividerColor));
            list.setDividerHeight(1);
        } else {
            list.setDividerHeight(0);
        }
        list.setFocusable(true);
        list.setFocusableInTouchMode(true);
        if (transparent) {
            list.setBackgroundColor(Color.TRANSPARENT);
            list.setCacheColorHint(Color.TRANSPARENT);
            list.setScrollingCacheEnabled(false);
        } else {
            list.setBackgroundColor(backgroundColor);
        }
        list.setEnabled(enabled);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tapped row is selected without an extra event, and the list takes focus.
                onRowSelected(i, "");
                list.requestFocus();
            }
        });
        list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Selection changes reported by the list only count once a row has been selected.
                if (selectedRow >= 0) {
                    onRowSelected(position, "");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if (focusEnabled || focusLostEnabled) {
            list.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && focusEnabled) {
                        ActionDialog action = new ActionDialog(new Handler(), owner);
                        action.runEvent(owner.formId, ordinal, "X2");
                    }
                    if (!hasFocus && focusLostEnabled) {
                        ActionDialog action = new ActionDialog(new Handler(), owner);
                        action.runEvent(owner.formId, ordinal, "X3");
                    }
                }
            });
        }

        // The gesture detector is installed only when at least one of its three events is enabled.
        if (doubleTapEnabled || clickEnabled || longPressEnabled) {
            final GestureDetector detector = new GestureDetector(owner, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (!doubleTapEnabled) return false;
                    // Positions come from listView first and from frozenListView when the point
                    // hits no row there; a point with no row runs the event without changing the
                    // selection.
                    int position = listView.pointToPosition((int) e.getX(), (int) e.getY());
                    if (position == AdapterView.INVALID_POSITION && frozenListView != null) {
                        position = frozenListView.pointToPosition((int) e.getX(), (int) e.getY());
                    }
                    if (position != AdapterView.INVALID_POSITION) {
                        onRowSelected(position, "X7");
                    } else {
                        ActionDialog action = new ActionDialog(new Handler(), owner);
                        action.runEvent(owner.formId, ordinal, "X7");
                    }
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press first selects this page's record in the parent grid, when there
                    // is one, whether or not X18 is enabled.
                    FormPage ownerPage = container;
                    RecordGridControl parentItem = ownerPage.parentItem;
                    if (parentItem != null) {
                        parentItem.selectRecordOf(ownerPage, false);
                    }
                    if (longPressEnabled) {
                        int position = listView.pointToPosition((int) e.getX(), (int) e.getY());
                        if (position == AdapterView.INVALID_POSITION && frozenListView != null) {
                            position = frozenListView.pointToPosition((int) e.getX(), (int) e.getY());
                        }
                        if (position != AdapterView.INVALID_POSITION) {
                            onRowSelected(position, "X18");
                        } else {
                            ActionDialog action = new ActionDialog(new Handler(), owner);
                            action.runEvent(owner.formId, ordinal, "X18");
                        }
                    }
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (clickEnabled) {
                        int position = listView.pointToPosition((int) e.getX(), (int) e.getY());
                        if (position == AdapterView.INVALID_POSITION && frozenListView != null) {
                            position = frozenListView.pointToPosition((int) e.getX(), (int) e.getY());
                        }
                        if (position != AdapterView.INVALID_POSITION) {
                            onRowSelected(position, "X1");
                        } else {
                            ActionDialog action = new ActionDialog(new Handler(), owner);
                            action.runEvent(owner.formId, ordinal, "X1");
                        }
                        return true;
                    }
                    // Returning false when clicks are off leaves the tap to the list's own
                    // handling.
                    return false;
                }
            });

            list.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return detector.onTouchEvent(event);
                }
            });
        }
    }

    /**
     * Reapplies the current layout's rect to the container and header, refreshes fonts and column
     * positions, and sets the list heights, leaving room for the header row when shown.
     */
    @Override
    public void reset() {
        int controlIndex = owner.layoutIndex;
        if (container3 != null) {
            AbsoluteLayout.LayoutParams lp2 = new AbsoluteLayout.LayoutParams(owner.convertCoordinates(rects[controlIndex].getWidth(), 1), owner.convertCoordinates(rects[controlIndex].getHeight(), 2), owner.convertCoordinates(rects[controlIndex].getX(), 1), owner.convertCoordinates(rects[controlIndex].getY(), 2));
            container3.setLayoutParams(lp2);
        }
        if (headerLayout != null) {
            refresh();
            headerLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(owner.convertCoordinates(rects[controlIndex].getWidth(), 1), owner.convertCoordinates(rects[controlIndex].getHeight(), 2), 0, 0));
            relayout();
        }
        updateScrollable();
        if (listView != null) {
            if (showHeader) {
                listView.getLayoutParams().height = owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2) - rowHeight;
            } else {
                listView.getLayoutParams().height = owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2);
            }
        }
        if (frozenListView != null) {
            if (showHeader) {
                frozenListView.getLayoutParams().height = owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2) - rowHeight;
            } else {
                frozenListView.getLayoutParams().height = owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2);
            }
        }
        if (showHeader) {
            if (scrollLayout != null) {
                scrollLayout.getLayoutParams().height = owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2);
            }
        }
    }

    /**
     * Moves rows row to count-1 down by one, leaving row free: with 3 rows and row 1, row 2 goes
     * to 3 and then row 1 to 2. The arrays must hold more than count rows, which insertRow makes
     * sure of.
     */
    void shiftRows(int row) {
        for (int r = refreshRowCount(); r > row; r--) {
            for (int c = 0; c < columnCount; c++) {
                cellValues[c][r] = cellValues[c][r - 1];
                if (hasExtra && extraInts1 != null && extraFlags1[c] != null) {
                    extraInts1[c][r] = extraInts1[c][r - 1];
                    extraFlags1[c][r] = extraFlags1[c][r - 1];
                }
                if (hasExtra && extraInts2 != null && extraFlags2[c] != null) {
                    extraInts2[c][r] = extraInts2[c][r - 1];
                    extraFlags2[c][r] = extraFlags2[c][r - 1];
                }
            }
        }
    }

    /**
     * Stores the colour text and its parsed value and applies it to the header and both lists
     * unless transparent is set; exceptions while applying are ignored.
     */
    @Override
    public void setBackColor(String value) {
        backColor = value;
        backgroundColor = CUtil.parseColor(value, owner.tablePrefix);
        try {
            if (headerLayout != null) {
                if (transparent) {
                    headerLayout.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    headerLayout.setBackgroundColor(backgroundColor);
                }
            }
            if (listView != null) {
                if (transparent) {
                    listView.setBackgroundColor(Color.TRANSPARENT);
                    listView.setCacheColorHint(Color.TRANSPARENT);
                    listView.setScrollingCacheEnabled(false);
                } else {
                    listView.setBackgroundColor(backgroundColor);
                }
                if (frozenListView != null) {
                    if (transparent) {
                        frozenListView.setBackgroundColor(Color.TRANSPARENT);
                        frozenListView.setCacheColorHint(Color.TRANSPARENT);
                        frozenListView.setScrollingCacheEnabled(false);
                    } else {
                        frozenListView.setBackgroundColor(backgroundColor);
                    }
                }
                BaseAdapter adapter = (RowAdapter) listView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Asks a running background load to stop; with waitForIt it also waits until loading is false.
     * Callers clear abortFlag afterwards.
     */
    void stopLoading(boolean waitForIt) {
        if (loading) {
            abortFlag = true;
            if (waitForIt) waitWhileLoading();
        }
    }

    /**
     * Reads every row of the open result into cellValues, keeping per-column totals, following
     * pages when the connection pages, and appends the summary rows. Mode 1 counts itself in
     * CDadosCarregados.loadingCount for the whole run; mode 3 publishes rows only when the arrays
     * grow and at the end, other modes also every 50 rows. Returns false after showing an error.
     */
    boolean fillRows(int mode) {
        if (mode == 1) {
            CDadosCarregados.loadingCount.incrementAndGet();
        }
        int recordCount = connection.GetRecordCount();
        int row = 0;
        int pending = 0;
        // The outer loop runs once per page; a page of no records or abortFlag ends it.
        while (recordCount > 0 && !abortFlag) {
            connection.MoveFirst();
            while (!connection.IsEOF() && !abortFlag) {
                // Two slots stay free ahead of the row being written, so with capacity 352 the
                // arrays grow at row 350; pending rows are published first so growBuffers copies
                // them.
                if (row + 2 >= capacity) {
                    publishRows(pending);
                    String error = growBuffers(true);
                    if (!error.equals("")) {
                        if (mode == 1) {
                            CDadosCarregados.loadingCount.decrementAndGet();
                        }
                        String message = "Error filling a ListView!\r\n" + error;
                        CUtil.ShowMessage("Error", message, owner, owner.uiHandler);
                        return false;
                    }
                    pending = 0;
                }
                for (int col = 0; col < columnCount; col++) {
                    // In MODE_TREE the column reads the field named by sortColumns; otherwise
                    // field and column match.
                    int field = displayMode == MODE_TREE ? sortColumns[col] : col;
                    cellValues[col][row] = connection.GetFieldValueString(field);
                    if (summaryType[col] == 5) {
                        double value = CUtil.StringToDouble(cellValues[col][row]);
                        // Row 0 seeds the minimum and maximum so they do not start from zero.
                        if (row == 0 || value < summaryValue[col]) {
                            summaryValue[col] = value;
                        }
                    } else if (summaryType[col] == 6) {
                        double value = CUtil.StringToDouble(cellValues[col][row]);
                        if (row == 0 || value > summaryValue[col]) {
                            summaryValue[col] = value;
                        }
                    } else if (summaryType[col] > 1) {
                        summaryValue[col] += CUtil.StringToDouble(cellValues[col][row]);
                    }
                    if (col == 0) {
                        // pending counts rows read but not yet published, once per row.
                        pending++;
                    }
                }
                if (abortFlag) {
                    break;
                }
                row++;
                // Every 50th row is published so the list fills while loading continues.
                if (row % 50 == 0 && mode != 3) {
                    publishRows(pending);
                    pending = 0;
                }
                // Background loading yields while other loaders are running
                if (mode == 1 && busyCount.get() == 0) {
                    // With three loaders running each row passes CUtil.Sleep(2); while a reader
                    // waits, counted in busyCount, the pause is skipped.
                    int delay = CDadosCarregados.loadingCount.get() - 1;
                    if (delay > 0) {
                        CUtil.Sleep(delay);
                    }
                }
                connection.MoveNext();
            }
            if (abortFlag) {
                break;
            }
            // A full page of 200 asks for the next one: with 450 rows the pages hold 200, 200 and
            // 50, and the short page ends the loop.
            if (connection.usePaging && recordCount >= 200) {
                rowOffset += 200;
                if (!CUtil.Left(baseSql, 6).equalsIgnoreCase("pragma")) {
                    limitSql = baseSql + " LIMIT " + limitText + " OFFSET " + CUtil.intToString(rowOffset);
                } else {
                    limitSql = baseSql;
                }
                if (!connection.Execute(limitSql)) {
                    if (mode == 1) {
                        CDadosCarregados.loadingCount.decrementAndGet();
                    }
                    String message = "Error filling a ListView!\r\n" + connection.lastError;
                    CUtil.ShowMessage("Error", message, owner, owner.uiHandler);
                    return false;
                }
                recordCount = connection.GetRecordCount();
                continue;
            }
            recordCount = 0;
        }
        if (mode != 3) {
            publishRows(pending);
            pending = 0;
        }
        // The connection is freed once the last page is read, also after an abort.
        connection.FreeConnection();
        // After a full load the blank row goes at the first slot after the data and the totals row
        // right after it: with 3 rows of 2, 4 and 6, an average total is 12 divided by 3, which is
        // 4.
        if (hasSummary) {
            for (int col = 0; col < columnCount; col++) {
                // rowCount plus pending is the index just after the last row read, because every
                // row read is either published or still counted in pending.
                cellValues[col][rowCount.get() + pending] = "";
            }
            summaryRowIndex = row;
            pending++;
            int totalsRow = row + 1;
            for (int col = 0; col < columnCount; col++) {
                cellValues[col][rowCount.get() + pending] = "";
                if (summaryType[col] > 1) {
                    if (summaryType[col] == 3) {
                        if (row > 0) {
                            summaryValue[col] = summaryValue[col] / row;
                        }
                    } else if (summaryType[col] == 4) {
                        summaryValue[col] = row;
                    }
                    if (summaryType[col] == 7) {
                        cellValues[col][rowCount.get() + pending] = summaryText[col];
                    } else {
                        // Numeric totals are written with nine decimals and shaped later by
                        // formatCell, which formats the totals row for numeric totals.
                        cellValues[col][rowCount.get() + pending] = CUtil.DoubleToString(summaryValue[col], 12, 9, false);
                    }
                }
            }
            pending++;
            summaryRowIndex2 = totalsRow;
        }
        // The summary rows, or the rows left pending in mode 3, are published in one step.
        publishRows(pending);
        if (mode == 1) {
            CDadosCarregados.loadingCount.decrementAndGet();
        }
        return true;
    }

    /**
     * Only a STANDARD border draws headerLayout's frame, with padding of 2, 1, 1 and 2 pixels;
     * other styles remove the padding.
     */
    @Override
    public void setBorderStyle(BorderStyle value) {
        borderStyle = value;
        if (headerLayout != null) {
            headerLayout.drawBorder = value == BorderStyle.STANDARD;
            if (value == BorderStyle.STANDARD) {
                headerLayout.setPadding(2, 1, 1, 2);
            } else {
                headerLayout.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Adds count to rowCount at once and to loadedCount inside the UI block, then redraws; waiting
     * readers watch rowCount, so they see the rows before the list does.
     */
    void publishRows(final int count) {
        rowCount.addAndGet(count);
        CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
            @Override
            public void run() {
                loadedCount.addAndGet(count);
                BaseAdapter adapter = (RowAdapter) listView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void setText(String value) {
        shownText = value;
    }

    /**
     * Repositions the header buttons in columnOrder from the current widths inside a UI block and
     * redraws when rows exist; each button is one pixel narrower than its column, floored at zero.
     * Unlike relayout, widths and list sizes are not recomputed.
     */
    void layoutColumnsLater() {
        CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
            @Override
            public void run() {
                int xOffset = 0, frozenX = 0, scrollX = 0;
                if (showHeader) {
                    for (int i = 0; i < columnCount; i++) {
                        if (frozenCount > 0) {
                            if (i >= frozenCount) {
                                headerButtons[columnOrder[i]].setLayoutParams(new AbsoluteLayout.LayoutParams(Math.max((columnWidths[columnOrder[i]] * columnVisible[columnOrder[i]]) - 1, 0), rowHeight, scrollX, 0));
                                scrollX += (columnWidths[columnOrder[i]] * columnVisible[columnOrder[i]]);
                            } else {
                                headerButtons[columnOrder[i]].setLayoutParams(new AbsoluteLayout.LayoutParams(Math.max((columnWidths[columnOrder[i]] * columnVisible[columnOrder[i]]) - 1, 0), rowHeight, frozenX, 0));
                                frozenX += (columnWidths[columnOrder[i]] * columnVisible[columnOrder[i]]);
                            }
                        } else {
                            headerButtons[columnOrder[i]].setLayoutParams(new AbsoluteLayout.LayoutParams(Math.max((columnWidths[columnOrder[i]] * columnVisible[columnOrder[i]]) - 1, 0), rowHeight, xOffset, 0));
                            xOffset += (columnWidths[columnOrder[i]] * columnVisible[columnOrder[i]]);
                        }
                    }
                }
                if (rowCount.get() > 0 && listView != null) {
                    BaseAdapter adapter = (RowAdapter) listView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Stores enabled, which also gates header button taps, and applies it to the container and
     * both lists; the page's focus order is relinked when the container exists.
     */
    @Override
    public void setEditable(boolean value) {
        enabled = value;
        if (container3 != null) {
            container3.setEnabled(value);
            container.linkFocusOrder();
        }
        if (listView != null) {
            listView.setEnabled(value);
        }
        if (frozenListView != null) {
            frozenListView.setEnabled(value);
        }
    }

    /**
     * Inside a UI block, recomputes pixel widths from columnValues, sums them in columnOrder,
     * repositions the header buttons, resizes the scroll view and lists, redraws and updates
     * layoutChanged.
     */
    void relayout() {
        CUtil.runOnUiThread(true, owner.uiHandler, new UiAction() {
            @Override
            public void run() {
                totalWidth = 0;
                int controlIndex = owner.layoutIndex;
                for (int i = 0; i < columnCount; i++) {
                    // A stored width of -1 marks a width set by measureColumn, which is kept.
                    if (columnValues[controlIndex][i] >= 0) {
                        if (controlIndex == 0) {
                            columnWidths[i] = owner.convertCoordinates(columnValues[controlIndex][i], 1);
                        } else if (CDadosCarregados.layoutMode == 1 || CDadosCarregados.layoutMode == 2) {
                            columnWidths[i] = owner.convertCoordinates(owner.scaleWidthValue(columnValues[controlIndex][i]), 1);
                        } else {
                            columnWidths[i] = owner.convertCoordinates(columnValues[controlIndex][i], 1);
                        }
                    }
                }
                int frozenTotal = 0;
                int scrollTotal = 0;
                int xOffset = 0;
                int scrollX = 0;
                for (int i = 0; i < columnCount; i++) {
                    totalWidth += (columnWidths[columnOrder[i]] * columnVisible[columnOrder[i]]);
                    if (frozenCount > 0) {
                        if (i < frozenCount) {
                            frozenTotal += (columnWidths[columnOrder[i]] * columnVisible[columnOrder[i]]);
                        } else {
                            scrollTotal += (columnWidths[columnOrder[i]] * columnVisible[columnOrder[i]]);
                        }
                    }
                    if (!showHeader) continue;
                    if (frozenCount > 0) {
                        if (i >= frozenCount) {
                            headerButtons[columnOrder[i]].setLayoutParams(new AbsoluteLayout.LayoutParams((columnWidths[columnOrder[i]] * columnVisible[columnOrder[i]]), rowHeight, scrollX, 0));
                            scrollX += (columnWidths[columnOrder[i]] * columnVisible[columnOrder[i]]);
                        } else {
                            headerButtons[columnOrder[i]].setLayoutParams(new AbsoluteLayout.LayoutParams((columnWidths[columnOrder[i]] * columnVisible[columnOrder[i]]), rowHeight, xOffset, 0));
                            xOffset += (columnWidths[columnOrder[i]] * columnVisible[columnOrder[i]]);
                        }
                    } else {
                        headerButtons[columnOrder[i]].setLayoutParams(new AbsoluteLayout.LayoutParams((columnWidths[columnOrder[i]] * columnVisible[columnOrder[i]]), rowHeight, xOffset, 0));
                        xOffset += (columnWidths[columnOrder[i]] * columnVisible[columnOrder[i]]);
                    }
                }
                // With frozen columns the scroll view starts after the frozen width and takes the
                // rest of the control.
                if (frozenCount > 0) {
                    scrollView.setLayoutParams(new AbsoluteLayout.LayoutParams(owner.convertCoordinates(rects[controlIndex].getWidth(), 1) - frozenTotal, owner.convertCoordinates(rects[controlIndex].getHeight(), 2), frozenTotal, 0));
                } else {
                    scrollView.setLayoutParams(new AbsoluteLayout.LayoutParams(owner.convertCoordinates(rects[controlIndex].getWidth(), 1), owner.convertCoordinates(rects[controlIndex].getHeight(), 2), 0, 0));
                }
                try {
                    // listView takes frozenTotal and frozenListView scrollTotal when there are
                    // frozen columns, matching where buildColumns placed them.
                    if (frozenListView == null) {
                        ((AbsoluteLayout.LayoutParams) listView.getLayoutParams()).width = totalWidth;
                    } else {
                        ((AbsoluteLayout.LayoutParams) listView.getLayoutParams()).width = frozenTotal;
                        ((AbsoluteLayout.LayoutParams) frozenListView.getLayoutParams()).width = scrollTotal;
                    }
                } catch (Exception e) {
                }
                if (rowCount.get() > 0 && listView != null) {
                    BaseAdapter adapter = (RowAdapter) listView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                updateScrollable();
            }
        });
    }

    @Override
    public void requestFocus() {
        // Focus goes to the outer container, and only once it exists.
        if (container3 != null) container3.requestFocus();
    }

    /**
     * Blocks while a load runs and row is within ten rows of the loaded end, polling with
     * CUtil.Sleep(100); while counted in busyCount it also turns off the loader's per-row pause.
     * Returns at once when no load runs.
     */
    public void waitForRows(int row) {
        busyCount.incrementAndGet();
        if ((row + 10) >= rowCount.get()) {
            while (loading && (row + 10) >= rowCount.get()) {
                CUtil.Sleep(100);
            }
        }
        busyCount.decrementAndGet();
    }

    /**
     * Blocks until loading is false, counted in busyCount like waitForRows. Called from the
     * loading thread it would never return, since loading clears only after fillRows ends;
     * growBuffers(true) reads rowCount directly and so does not wait.
     */
    void waitWhileLoading() {
        busyCount.incrementAndGet();
        while (loading) {
            CUtil.Sleep(100);
        }
        busyCount.decrementAndGet();
    }
}
