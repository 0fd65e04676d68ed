/*
 * Robolectric tests of the chart control. Each test builds a project database from a fixed set of
 * rows: a form in MFJAN, a SALES table and a bar-chart control that reads SALES. It adds its own
 * statements, starts the form and then checks the androidplot XYPlot series or a PNG written to
 * disk. Clicking control 1 fires its X1 event, which runs whatever MFACT row the test inserted for
 * it.
 */
package com.milerel.kclientlibv50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartTest {
    /**
     * Separates the parameters inside an MFACT action's parameter text, as in 'CTRL(1)' + SEP +
     * path + SEP + '5'.
     */
    static final String SEP = CDadosCarregados.tokenSeparator;

    static File project(String... actions) throws Exception {
        String[] sql = {
                "Insert Into MFJAN Values (1, 240, 400, 0, 0)",
                "Create Table SALES (NAME TEXT, QTY INTEGER)",
                "Insert Into SALES Values ('a', 5)",
                "Insert Into SALES Values ('b', 12)",
                "Insert Into SALES Values ('c', 7)",
                // a bar chart (PGDSTP 2) of SALES by query mode 2: labels NAME, values QTY
                Projects.control(1, 12, 10, 20, 200, 150, "", "X1", "PGDSTP", "2", "PGDTOS", "2",
                        "PGDCTB", "'SALES'", "PGDCCL", "'NAME'", "PGDSFD", "'QTY'", "PGDSFS", "10")};
        // The caller's statements are placed after the base rows, so they can delete or drop what
        // the base set up (for example "Delete From SALES" or "Drop Table SALES") and then insert
        // their own rows.
        String[] all = new String[sql.length + actions.length];
        System.arraycopy(sql, 0, all, 0, sql.length);
        System.arraycopy(actions, 0, all, sql.length, actions.length);
        return Projects.make(all);
    }

    /**
     * Returns the series drawn by the RecordItem renderer: a plain bar chart gives one series, and
     * a grouped chart gives one series per group.
     */
    static List<XYSeries> bars(CMyFormDlg form) {
        ChartControl chart = (ChartControl) Projects.item(form, 1);
        return ((com.androidplot.xy.XYPlot) chart.chartWidget).getSeriesListForRenderer(RecordItem.class);
    }

    @Test
    public void aBarChartOverThreeRowsHasThreeBarsAndLoadDataReadsTheTableAgain() throws Exception {
        File project = project("Insert Into MFACT Values (1, 1, 'X1', 80, 'CTRL(1)', 1, 1)");
        CMyFormDlg form = Projects.start(project);
        XYSeries series = bars(form).get(0);
        assertEquals(3, series.size());
        // Index 1 is row 'b' (12) and index 2 is row 'c' (7), so the bars follow the order in
        // which the rows were inserted.
        assertEquals(12.0, series.getY(1).doubleValue(), 0);
        assertEquals(7.0, series.getY(2).doubleValue(), 0);
        // The row is written straight into the same SQLite file the form uses, so the fourth bar
        // can only appear if the click reads the table again rather than reusing the earlier
        // values.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + project.getPath())) {
            c.createStatement().executeUpdate("Insert Into SALES Values ('d', 9)");
        }
        Projects.item(form, 1).getView().performClick();
        series = bars(form).get(0);
        assertEquals(4, series.size());
        assertEquals(9.0, series.getY(3).doubleValue(), 0);
    }

    @Test
    public void aGroupedChartByAQueryHasASeriesPerGroup() throws Exception {
        // a grouped bar chart (PGDSTP 4) by query mode 3: group key, label, value, colour
        CMyFormDlg form = Projects.start(Projects.make(
                "Insert Into MFJAN Values (1, 240, 400, 0, 0)",
                "Create Table SALES (AREA TEXT, NAME TEXT, QTY INTEGER)",
                "Insert Into SALES Values ('north', 'a', 5), ('south', 'b', 12), ('north', 'c', 7)",
                Projects.control(1, 12, 10, 20, 200, 150, "", "", "PGDSTP", "4", "PGDTOS", "3",
                        "PGDSQA", "'Select AREA, NAME, QTY, '''' From SALES'")));
        // Three rows across two AREA values give two series: 'north' holds 'a' (5) and 'c' (7),
        // and 'south' holds only 'b' (12).
        List<XYSeries> groups = bars(form);
        assertEquals(2, groups.size());
        assertEquals("north", groups.get(0).getTitle());
        assertEquals(2, groups.get(0).size());
        assertEquals(12.0, groups.get(1).getY(0).doubleValue(), 0);
    }

    @Test
    public void theRangeLabelRoomHoldsTheWidestLabel() throws Exception {
        // The three base rows are replaced by four, so the largest value on the range axis is 120.
        CMyFormDlg form = Projects.start(project("Delete From SALES",
                "Insert Into SALES Values ('a', 120), ('b', 80), ('c', 45), ('d', 60)"));
        XYGraphWidget graph = ((XYPlot) ((ChartControl) Projects.item(form, 1)).chartWidget).getGraphWidget();
        // the top label, "120.0", is the widest the range axis draws
        String widest = graph.getRangeValueFormat().format(120);
        // it is drawn right-aligned at the grid's left edge, less the tick extension and offset
        assertTrue(graph.getRangeLabelWidth() >= graph.getRangeLabelPaint().measureText(widest)
                + graph.getRangeLabelTickExtension() + graph.getRangeLabelHorizontalOffset());
    }

    @Test
    public void saveImageWritesAPngOfTheChartsSize() throws Exception {
        // createTempFile only supplies a unique path; the chart is written to that path with
        // ".png" appended, which is a different file.
        File png = new File(File.createTempFile("chart", "").getPath() + ".png");
        CMyFormDlg form = Projects.start(project(
                "Insert Into MFACT Values (1, 1, 'X1', 81, 'CTRL(1)" + SEP + png.getPath() + SEP + "5', 1, 1)"));
        Projects.item(form, 1).getView().performClick();
        Bitmap image = BitmapFactory.decodeFile(png.getPath());
        // 200 x 150 design units on a screen twice the design
        assertEquals(400, image.getWidth());
        assertEquals(300, image.getHeight());
        // the bars share 80% of the width: the middle row crosses about 250 blue pixels, not three lines
        int blue = 0;
        // Scans the row at y = 200 of the 300-pixel image, counting pixels that exactly match
        // Color.BLUE.
        for (int x = 0; x < 400; x++) if (image.getPixel(x, 200) == Color.BLUE) blue++;
        assertTrue(blue > 200);
    }

    @Test
    public void loadDataOverAMissingTableGivesItsErrorToThePlace() throws Exception {
        // SALES is dropped before the form loads, so the click's reload hits a missing table, and
        // the action's second parameter, GVAR(2), receives the message.
        CMyFormDlg form = Projects.start(project(
                "Drop Table SALES",
                "Insert Into MFACT Values (1, 1, 'X1', 80, 'CTRL(1)" + SEP + "GVAR(2)', 1, 1)"));
        Projects.item(form, 1).getView().performClick();
        assertTrue(form.CalculaExpressaoStr("GVAR(2)", null).contains("SALES"));
        // After the failed reload the plot has no series at all, instead of keeping the earlier
        // bars.
        assertEquals(0, ((ChartControl) Projects.item(form, 1)).chartWidget.getSeriesSet().size());
    }
}
