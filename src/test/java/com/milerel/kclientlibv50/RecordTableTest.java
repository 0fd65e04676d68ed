/*
 * Robolectric tests for the data table control (type 9) on a 480 x 800 form, where one design unit
 * is one pixel. itemsTable writes table ITEMS with three rows, table control 1 and its two
 * columns, then starts the launcher. column() builds MFPTD rows from defaults plus overrides,
 * cell() reads a cell's text from a row view, and global() reads a project variable back. The
 * tests check formatted cells, selection with column links and events, the alert from a failing
 * query, joined paged rows with totals and a frozen column, a background load followed by a cell
 * read, and rows filled by script actions.
 */
package com.milerel.kclientlibv50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Data table (type 9): RecordTableView on a form started from a project. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class RecordTableTest {
    /** An MFPTD column of table 1: order, title, kind, result field, then column, value pairs. */
    static String column(int ord, String title, int kind, int field, String... more) {
        // LinkedHashMap keeps the order of the defaults, and an override with the same key
        // replaces the value in place, so the column list and value list of the statement stay
        // aligned.
        java.util.Map<String, String> row = new java.util.LinkedHashMap<>();
        String[] defaults = {"PTDIDC", "1", "PTDPAR", "0", "PTDORD", "" + ord, "PTDTXT", "'" + title + "'", "PTDWDT", "100",
                "PTDVSB", "'1'", "PTDIPT", "'" + kind + "'", "PTDIND", "'" + field + "'", "PTDVAR", "'-1'", "PTDLVR", "'-1'"};
        for (String[] pairs : new String[][] {defaults, more})
            for (int i = 0; i + 1 < pairs.length; i += 2) row.put(pairs[i], pairs[i + 1]);
        return "Insert Into MFPTD (" + String.join(", ", row.keySet()) + ") Values (" + String.join(", ", row.values()) + ")";
    }

    /** Table 1 in free SQL mode over ITEMS: name (to GVAR 5), quantity (2 decimals, "," groups; to VAR 7). */
    static RecordTableView itemsTable(String sql, String events, String... more) throws Exception {
        // The values 1234567.5, 12 and 0.125 exercise digit grouping and rounding to two decimals.
        // Name values are copied to GVAR(5) by PTDVAR and quantities to VAR(7) by PTDLVR.
        String[] rows = {"Insert Into MFJAN Values (1, 480, 800, 0, 0)",
                "Create Table ITEMS (NAME TEXT, QTY REAL)",
                "Insert Into ITEMS Values ('bolts', 1234567.5), ('nuts', 12), ('pins', 0.125)",
                Projects.control(1, 9, 0, 0, 300, 400, "", events, "PGDTOS", "'3'", "PGDSQA", "'" + sql + "'", "PGDSHD", "'1'"),
                column(1, "Name", 1, 1, "PTDVAR", "'5'"),
                column(2, "Qty", 2, 2, "PTDRND", "'2'", "PTDTSP", "','", "PTDLVR", "'7'")};
        // copyOf pads the array with nulls up to the full length, and arraycopy fills those slots
        // with the extra statements.
        String[] all = Arrays.copyOf(rows, rows.length + more.length);
        System.arraycopy(more, 0, all, rows.length, more.length);
        return (RecordTableView) Projects.item(Projects.start(Projects.make(all)), 1);
    }

    static String cell(View row, int col) {
        // Assumes a row view is a ViewGroup holding one TextView per column, in column order.
        return ((TextView) ((ViewGroup) row).getChildAt(col)).getText().toString();
    }

    static String global(int n) {
        // A fresh VariableList is filled from the project's stored values, not from the form's
        // in-memory state.
        VariableList values = new VariableList(null);
        CDadosCarregados.loadProjectVariables("", values, new StringVariableList(null));
        return values.value[n];
    }

    @Test
    public void freeSqlRowsShowInTheColumnFormats() throws Exception {
        RecordTableView table = itemsTable("Select NAME, QTY From ITEMS Order By rowid", "");
        // All three rows fit, so each is an attached child of listView.
        assertEquals(3, table.listView.getChildCount());
        assertEquals("bolts", cell(table.listView.getChildAt(0), 0));
        // 1234567.5 with two decimals and "," groups gives "1,234,567.50", and 12 gives "12.00".
        assertEquals("1,234,567.50", cell(table.listView.getChildAt(0), 1));
        assertEquals("12.00", cell(table.listView.getChildAt(1), 1));
        assertEquals("Qty", table.headerButtons[1].getText().toString());
    }

    @Test
    public void tappingRow2CopiesItsCellsAndRaisesX6ThenX1() throws Exception {
        RecordTableView table = itemsTable("Select NAME, QTY From ITEMS Order By rowid", "X1;X6",
                "Insert Into MFACT Values (1, 1, 'X6', 4, 'GVAR(9);GVAR(5)', 1, 1)",
                "Insert Into MFACT Values (1, 1, 'X1', 4, 'GVAR(9);GVAR(9) then X1', 1, 2)");
        View row2 = table.listView.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        // Vertical middle of the second row, in listView's coordinates, which is where the touch
        // events below are sent.
        float y = row2.getTop() + row2.getHeight() / 2f;
        table.listView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
        table.listView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, y, 0));
        ShadowLooper.idleMainLooper();
        // Rows count from 0, so the second row is index 1.
        assertEquals(1, table.getSelectedRow());
        assertEquals("nuts", global(5));
        // VAR(7) gets the stored REAL as text, "12.0", not the column's formatted "12.00".
        assertEquals("12.0", table.owner.formVariables[7]);
        // X1 appends to what X6 stored in GVAR(9), so "nuts then X1" proves X6 ran first.
        assertEquals("nuts then X1", global(9));
    }

    @Test
    public void aQueryOverAMissingTableShowsTheTablesErrorText() throws Exception {
        itemsTable("Select NAME From NOWHERE", "");
        String message = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The message is passed first so a failure prints the full alert text.
        assertTrue(message, message.startsWith("Error executing query!\r\n") && message.contains("no such table: NOWHERE"));
    }

    @Test
    public void joinedTablesLoadPageByPageWithTotalsAndAFrozenColumn() throws Exception {
        StringBuilder orders = new StringBuilder("Insert Into ORDERS Values (1, 1, 2)");
        // For i from 2 to 250, even i gets ITEM 1 and odd i gets ITEM 2, with QTY i; row 1 has QTY
        // 2. The quantities add up to 2 + (2 + ... + 250) = 2 + 31374 = 31376, the total asserted
        // below.
        for (int i = 2; i <= 250; i++) orders.append(", (" + i + ", " + (1 + i % 2) + ", " + i + ")");
        // With an empty SQL string the updates switch to joined tables ordered by ORDERS.ID. The
        // two PTDPAR 1 rows pair ORDERS.ITEM with ITEMS.ROWID. Column 3 shows ITEMS.NAME and has
        // "Total" as its totals text.
        RecordTableView table = itemsTable("", "X16", "Create Table ORDERS (ID INTEGER, ITEM INTEGER, QTY INTEGER)", orders.toString(),
                "Update MFPGD Set PGDTOS = '2', PGDORB = 'ORDERS.ID', PGDADS = '1', PGDNCP = '1'",
                "Update MFPTD Set PTDIDP = 'ORDERS', PTDSCI = 'ID', PTDCAL = '4' Where PTDORD = 1",
                "Update MFPTD Set PTDIDP = 'ORDERS', PTDSCI = 'QTY', PTDCAL = '2' Where PTDORD = 2",
                column(3, "Item", 1, 0, "PTDIDP", "'ITEMS'", "PTDSCI", "'NAME'", "PTDCAL", "'7'", "PTDCAT", "'Total'"),
                "Insert Into MFPTD (PTDIDC, PTDPAR, PTDORD, PTDIDP, PTDSCI) Values (1, 1, 1, 'ORDERS', 'ITEM'), (1, 1, 2, 'ITEMS', 'ROWID')",
                "Insert Into MFACT Values (1, 1, 'X16', 4, 'GVAR(9);header', 1, 1)");
        // 250 joined rows (pages of 200), a blank row, the totals row; column 1 frozen
        assertEquals(252, table.listView.getAdapter().getCount());
        // The asserts show that with frozenListView as the parent the row view holds the columns
        // after the first (Qty, Item), while with listView it holds the ID column.
        View scrolled = table.listView.getAdapter().getView(249, null, table.frozenListView);
        assertEquals("250", cell(table.listView.getAdapter().getView(249, null, table.listView), 0));
        // Index 249 is order ID 250, whose ITEM is 1 + 250 % 2 = 1, joined to ITEMS rowid 1,
        // "bolts"; its QTY of 250 shows as "250.00".
        assertEquals("250.00 | bolts", cell(scrolled, 0) + " | " + cell(scrolled, 1));
        View totals = table.listView.getAdapter().getView(251, null, table.frozenListView);
        // Index 251 is the totals row, after the blank row at 250.
        assertEquals("31,376.00 | Total", cell(totals, 0) + " | " + cell(totals, 1));
        table.headerButtons[2].performClick();
        // Clicking header button index 2 records 3 as the clicked header and raises X16.
        assertEquals(3, CDadosCarregados.clickedHeader);
        assertEquals("header", global(9));
    }

    @Test
    public void aTapThatLoadsInTheBackgroundThenReadsACellGetsTheCell() throws Exception {
        RecordTableView table = itemsTable("Select NAME, QTY From ITEMS Order By rowid", "",
                Projects.control(2, 5, 300, 0, 100, 40, "Go", "X1"),
                "Insert Into MFACT Values (1, 2, 'X1', 40, 'CTRL(1);1;VAR(1)', 1, 1)",
                "Insert Into MFACT Values (1, 2, 'X1', 44, 'CTRL(1);2;0;VAR(2)', 2, 2)");
        // The click runs action 40 (order 1) and then action 44 (order 2) on table control 1.
        Projects.item(table.owner, 2).getView().performClick();
        // Waits up to about 10 s, idling the UI thread, until the second action has written
        // VAR(2).
        Projects.idleUntil(() -> !table.owner.formVariables[2].equals(""));
        // "pins" is the NAME of the third row in rowid order, matching the arguments 2;0.
        assertEquals("pins", table.owner.formVariables[2]);
    }

    @Test
    public void scriptRowsFillATableWithoutQuery() throws Exception {
        // PGDTOS 1 gives the table no query. The ordinal-2 actions are run directly by runEvent
        // below, since no control 2 is placed.
        RecordTableView table = itemsTable("", "X6",
                "Update MFPGD Set PGDTOS = '1'",
                "Insert Into MFACT Values (1, 1, 'X6', 4, 'VAR(9);selected', 1, 1)",
                "Insert Into MFACT Values (1, 2, 'X1', 41, 'CTRL(1);-1;0;VAR(1)', 1, 1)",
                "Insert Into MFACT Values (1, 2, 'X1', 43, 'CTRL(1);0;0;apples;1;0', 2, 2)",
                "Insert Into MFACT Values (1, 2, 'X1', 43, 'CTRL(1);0;1;3.5;1;0', 3, 3)",
                "Insert Into MFACT Values (1, 2, 'X1', 41, 'CTRL(1);0;0;VAR(2)', 4, 4)",
                "Insert Into MFACT Values (1, 2, 'X1', 44, 'CTRL(1);1;0;VAR(3)', 5, 5)",
                "Insert Into MFACT Values (1, 2, 'X1', 46, 'CTRL(1);1;1', 6, 6)",
                "Insert Into MFACT Values (1, 2, 'X1', 48, 'CTRL(1);VAR(4)', 7, 7)");
        CMyFormDlg form = table.owner;
        // Runs the X1 actions of ordinal 2 in their order without a view to click; the idle after
        // it applies any posted work.
        new ActionDialog(new Handler(), form).runEvent(1, 2, "X1"); // control 2's tap
        ShadowLooper.idleMainLooper();
        // Joins VAR(1) to VAR(4) and VAR(9) so that one assert checks the five results of the
        // script and the selection event.
        assertEquals("0 0 apples 1 selected", String.join(" ", Arrays.copyOfRange(form.formVariables, 1, 5)) + " " + form.formVariables[9]);
        assertEquals(2, table.listView.getChildCount());
        // The value "3.5" put into column 1 shows as "3.50" under the column's two decimals.
        assertEquals("apples 3.50", cell(table.listView.getChildAt(1), 0) + " " + cell(table.listView.getChildAt(1), 1));
        // The name column's PTDVAR link copied "apples" into GVAR(5).
        assertEquals("apples", global(5));
    }
}
