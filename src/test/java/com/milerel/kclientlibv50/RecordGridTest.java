/*
 * Robolectric tests for the record grid control (type 13). It lays out one small form page per row
 * of a query on table ITEMS and copies columns into that page's controls. grid() writes the
 * project SQL, start() launches it and returns the grid, and cell() and shown() read the grid's
 * attached children. The tests check layout at two pixels per design unit, selection and events
 * from taps and long presses, X20 run for each record with X29 in the background, paged reading of
 * a long query, horizontal layout, and that tab groups and scroll areas stay with their own record
 * while the grid's views are rebound during scrolling.
 */
package com.milerel.kclientlibv50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class RecordGridTest {
    /** Form 1: grid 1 (events as given) over table ITEMS; each record shows NAME in control 2 and QTY in control 3. */
    static List<String> grid(String events, String... more) {
        // The grid covers 200 x 300 design units with 200 x 50 per record. Controls 2 and 3 have
        // PGDPID 1 instead of the root page 0, and the asserts find them inside each record's
        // page. The two MFPTD rows copy NAME into CTRL(2) and QTY into CTRL(3).
        List<String> sql = new ArrayList<>(Arrays.asList(
                "Insert Into MFJAN Values (1, 240, 400, 0, 0)",
                "Create Table ITEMS (NAME TEXT, QTY TEXT)",
                "Insert Into ITEMS Values ('apple', '1'), ('pear', '2'), ('plum', '3')",
                Projects.control(1, 13, 0, 0, 200, 300, "", events, "PGDTOS", "2", "PGDLOP", "1", "PGDCWP", "200",
                        "PGDCHP", "50", "PGDNCP", "1", "PGDSLT", "3", "PGDSRB", "'255000000'"),
                Projects.control(2, 1, 0, 0, 100, 20, "", "", "PGDPID", "1"),
                Projects.control(3, 1, 100, 0, 100, 20, "", "", "PGDPID", "1"),
                column(1, "NAME", "CTRL(2)"), column(2, "QTY", "CTRL(3)")));
        // Extra statements run after the defaults, so a Delete or Update among them acts on the
        // rows and controls written above.
        sql.addAll(Arrays.asList(more));
        return sql;
    }

    static String column(int order, String name, String target) {
        // The column's order is written both as PTDORD and as the text in PTDIND.
        return "Insert Into MFPTD (PTDIDC, PTDPAR, PTDORD, PTDIDP, PTDSCI, PTDTCT, PTDTPR, PTDIND) Values (1, 0, "
                + order + ", 'ITEMS', '" + name + "', '" + target + "', '0', '" + order + "')";
    }

    static String action(String event, int order, int action, String parameters) {
        // Every action is tied to form 1, ordinal 1 (the grid), and the order fills both of the
        // last MFACT columns.
        return "Insert Into MFACT Values (1, 1, '" + event + "', " + action + ", '" + parameters + "', " + order + ", " + order + ")";
    }

    static RecordGridControl start(List<String> sql) throws Exception {
        CMyFormDlg form = Projects.start(Projects.make(sql.toArray(new String[0])));
        return (RecordGridControl) Projects.item(form, 1);
    }

    static FormLayout cell(RecordGridControl grid, int i) {
        // Child i is the i-th attached view, which matches record i only until the grid scrolls;
        // the last test maps children back to records with getChildAdapterPosition.
        return (FormLayout) grid.gridView.getChildAt(i);
    }

    static String shown(RecordGridControl grid, int record, int ordinal) {
        // owner is the record's FormPage, where the control with the ordinal is looked up.
        return Projects.shownText(cell(grid, record).owner.findItemById(ordinal));
    }

    @Test
    public void gridShowsOneRecordPerRowOfItsQuery() throws Exception {
        RecordGridControl grid = start(grid(""));
        // All three ITEMS rows become records, and each has an attached view because 3 x 100
        // pixels fit in the 600-pixel grid.
        assertEquals(3, grid.getRecordCount());
        assertEquals(3, grid.gridView.getChildCount());
        String[][] rows = {{"apple", "1"}, {"pear", "2"}, {"plum", "3"}};
        for (int i = 0; i < 3; i++) {
            assertEquals(rows[i][0], shown(grid, i, 2));
            assertEquals(rows[i][1], shown(grid, i, 3));
        }
        // a record is 200 x 50 design units: 400 x 100 pixels, one below the other
        assertEquals(400, cell(grid, 1).getWidth());
        // The top of 100 is the height of the single 100-pixel record above it.
        assertEquals(100, cell(grid, 1).getHeight());
        assertEquals(100, cell(grid, 1).getTop());
    }

    @Test
    public void tappingTheSecondRecordSelectsItAndRaisesX6ThenX1() throws Exception {
        RecordGridControl grid = start(grid("X1;X6", action("X6", 1, 4, "VAR(2);CTRL(3)"),
                action("X1", 1, 4, "VAR(1);CTRL(2)")));
        FormLayout second = cell(grid, 1);
        long now = SystemClock.uptimeMillis();
        // below the record's texts, on the record itself
        second.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 80, 0));
        // The up comes 50 ms after the down at the same point, so this is a tap, not a long press.
        // The point (20, 80) lies below the 40-pixel-high texts but inside the 100-pixel record.
        second.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 80, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(1, grid.getSelectedIndex());
        // The selected record's background becomes opaque red.
        assertEquals(0xFFFF0000, ((ColorDrawable) second.getBackground()).getColor());
        CMyFormDlg form = grid.owner;
        // X6 copied the record's QTY "2" and X1 copied its NAME "pear", so both events ran for the
        // tapped record.
        assertEquals("2", form.formVariables[2]);
        assertEquals("pear", form.formVariables[1]);
    }

    @Test
    public void longPressSelectsTheRecordAndRaisesX18() throws Exception {
        RecordGridControl grid = start(grid("X18", action("X18", 1, 4, "VAR(1);CTRL(2)")));
        // performLongClick runs the long-click handler synchronously, so no looper idling is
        // needed before the asserts.
        cell(grid, 2).performLongClick();
        assertEquals(2, grid.getSelectedIndex());
        assertEquals("plum", grid.owner.formVariables[1]);
    }

    @Test
    public void x20RunsForEachRecordWithThatRecordSelectedAndX29InTheBackground() throws Exception {
        // X20 runs action 3 with CTRL(3);0;CTRL(2) for each record; the asserts show each record's
        // control 3 afterwards holds that record's NAME.
        RecordGridControl grid = start(grid("X20;X29", action("X20", 1, 3, "CTRL(3);0;CTRL(2)"),
                action("X29", 1, 4, "GVAR(5);done")));
        // Polls at most 500 times, 20 ms apart (about 10 s), idling the looper so that results
        // posted by the worker are applied.
        for (int i = 0; i < 500 && grid.isBusy(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("apple", shown(grid, 0, 3));
        assertEquals("plum", shown(grid, 2, 3));
        // After the per-record run no record is left selected.
        assertEquals(-1, grid.getSelectedIndex());
        // Loading the project variables into a fresh list reads GVAR(5) back from the project, so
        // "done" has to be stored there, not only held by the form.
        VariableList globals = new VariableList(null);
        CDadosCarregados.loadProjectVariables("", globals, new StringVariableList(null));
        assertEquals("done", globals.value[5]);
    }

    @Test
    public void aLongQueryIsReadPageByPage() throws Exception {
        StringBuilder rows = new StringBuilder("Insert Into ITEMS Values ('r1', '1')");
        // One insert writes r1 to r250; the "Delete From ITEMS" passed before it removes the three
        // default rows.
        for (int i = 2; i <= 250; i++) rows.append(", ('r").append(i).append("', '").append(i).append("')");
        RecordGridControl grid = start(grid("", "Delete From ITEMS", rows.toString()));
        assertEquals(250, grid.getRecordCount());
        // getPageAt(249) is the page of the last record, so all 250 were read even though the
        // query is read in pages.
        assertEquals("r250", grid.getPageAt(249).findItemById(2).getValue());
    }

    @Test
    public void horizontalGridFillsItsRowsAndATapOnEmptySpaceRaisesX1() throws Exception {
        // The update switches the grid's layout, sets each record to 60 units wide and uses two
        // rows.
        RecordGridControl grid = start(grid("X1", action("X1", 1, 4, "VAR(1);tapped"),
                "Update MFPGD Set PGDLOP = '2', PGDCWP = '60', PGDNCP = '2' Where PGDIDC = 1 And PGDPID = 0"));
        // two rows of 300 pixels: records go down the first column, then on to the next
        assertEquals(androidx.leanback.widget.HorizontalGridView.class, grid.gridView.getClass());
        // 300 is the 600-pixel grid height split over two rows, so the second record starts the
        // second row of the first column.
        assertEquals(300, cell(grid, 1).getTop());
        // 120 is 60 units at two pixels each, so the third record heads the second column.
        assertEquals(120, cell(grid, 2).getLeft());
        assertEquals("plum", shown(grid, 2, 2));
        long now = SystemClock.uptimeMillis();
        // (390, 500) lies in the second row beyond the third record, where no record is placed.
        // The ACTION_DOWN alone already raises X1.
        grid.gridView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 390, 500, 0));
        assertEquals("tapped", grid.owner.formVariables[1]);
        assertEquals(-1, grid.getSelectedIndex());
    }

    @Test
    public void tabGroupsAndScrollAreasOfRecordsStayTheirOwnWhenTheGridScrolls() throws Exception {
        StringBuilder rows = new StringBuilder("Insert Into ITEMS Values ('r1', '1')");
        // Rows r1 to r30 are inserted in order, which later lets a record's position give its
        // expected name.
        for (int i = 2; i <= 30; i++) rows.append(", ('r").append(i).append("', '").append(i).append("')");
        // 4 records on screen; each holds a tab group (4) and a scroll area (5) of two parts, and
        // NAME also goes into tab one (6) and section one (7)
        RecordGridControl grid = start(grid("", "Delete From ITEMS", rows.toString(),
                "Update MFPGD Set PGDHGT = 200 Where PGDIDC = 1",
                Projects.control(4, 16, 0, 20, 100, 30, "", "", "PGDPID", "1", "PGDCHP", "10"),
                Projects.control(5, 15, 100, 20, 100, 30, "", "", "PGDPID", "1"),
                ContainersTest.part(4, 1, "One"), ContainersTest.part(4, 2, "Two"),
                ContainersTest.part(5, 1, ""), ContainersTest.part(5, 2, ""),
                ContainersTest.inside(4, 1, 6, 1, "", 0), ContainersTest.inside(5, 1, 7, 1, "", 0),
                column(3, "NAME", "CTRL(6)"), column(4, "NAME", "CTRL(7)")));
        // The grid's height of 200 units is 400 pixels, which holds four 100-pixel records.
        assertEquals(4, grid.gridView.getChildCount());
        ((ChildGroup) cell(grid, 0).owner.findItemById(4)).tabLayout.getTabAt(1).select();
        // 26 steps of 100 pixels make 2600, the full range (30 x 100 minus the 400 visible), so
        // the last attached child is record 29.
        for (int top = 0; top < 26; top++) {
            grid.gridView.scrollBy(0, 100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(29, grid.gridView.getChildAdapterPosition(cell(grid, grid.gridView.getChildCount() - 1)));
        for (int i = 0; i < grid.gridView.getChildCount(); i++) {
            FormPage record = cell(grid, i).owner;
            // Position p shows row r(p + 1) because rows were inserted in order.
            String name = "r" + (grid.gridView.getChildAdapterPosition(cell(grid, i)) + 1);
            ChildGroup tabs = (ChildGroup) record.findItemById(4);
            // The tab strip sits in this record's own group view after its view was rebound to
            // another record.
            assertSame(tabs.getView(), tabs.tabLayout.getParent());
            assertEquals("Two", tabs.tabLayout.getTabAt(1).getText().toString());
            // The pager's adapter belongs to this record's group, not to one from the record that
            // used the view before.
            assertSame(tabs, ((PageAdapter) tabs.viewPager.getAdapter()).owner);
            assertEquals(name, Projects.shownText(record.findItemById(6)));
            assertTrue(ContainersTest.within(record.findItemById(6).getView(), tabs.viewPager));
            PageGroup area = (PageGroup) record.findItemById(5);
            assertEquals(2, area.contentLayout.getChildCount());
            // Both sections of the scroll area are attached in order, and each belongs to this
            // record.
            for (int k = 0; k < 2; k++) assertSame(area.sections[k].getView(), area.contentLayout.getChildAt(k));
            assertEquals(name, Projects.shownText(record.findItemById(7)));
            assertTrue(ContainersTest.within(record.findItemById(7).getView(), area.contentLayout));
        }
        // the tab chosen in the first record stays with it on the way back, and no other record shows it
        for (int top = 0; top < 26; top++) {
            // Scrolls back in 100-pixel steps and checks the tab selection of every attached
            // record after each step.
            grid.gridView.scrollBy(0, -100);
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < grid.gridView.getChildCount(); i++) {
                int record = grid.gridView.getChildAdapterPosition(cell(grid, i));
                // Only record 0, where tab 1 was chosen, shows tab position 1; every other record
                // shows 0.
                assertEquals(record == 0 ? 1 : 0, ((ChildGroup) cell(grid, i).owner.findItemById(4)).tabLayout.getSelectedTabPosition());
            }
        }
    }
}
