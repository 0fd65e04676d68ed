/*
 * Checks drop-down lists (type 6) and list boxes (type 8): how fixed answers from MFPGR and table
 * or query rows are ordered, and how a choice stores its value in a variable and raises the
 * control's event. A list box in touch mode takes the first tap as a real choice. A query over a
 * missing table shows an error dialog. rows reads each adapter row's text for comparison.
 */
package com.milerel.kclientlibv50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ListControlsTest {
    /**
     * The design equals the 480 by 800 screen, so controls keep their design places.
     */
    static final String FORM = "Insert Into MFJAN Values (1, 480, 800, 0, 0)";

    /** The texts a list control's adapter shows, one per row. */
    static String rows(Adapter adapter) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated fresh, with no view to reuse, and its text is found by the
            // spinnerItem_Text id; a blank row adds just "|", so "Blue||" ends with the empty row.
            TextView row = (TextView) adapter.getView(i, null, null).findViewById(cds.CDS.WebService.R.id.spinnerItem_Text);
            b.append(row.getText()).append('|');
        }
        return b.toString();
    }

    @Test
    public void dropDownListsFixedAnswersThenTableRowsAndSelectingStoresTheValueAndRaisesX6() throws Exception {
        File project = Projects.make(FORM,
                "Create Table COLORS (NAME TEXT, CODE TEXT)",
                "Insert Into COLORS Values ('Red', 'R'), ('Blue', 'B')",
                "Insert Into MFPGR Values (1, 1, 'N', 'None', 1), (1, 1, 'A', 'All', 2)",
                Projects.control(1, 6, 10, 10, 200, 40, "", "X6", "PGDOPT", "2", "PGDTOS", "2",
                        "PGDCTB", "'COLORS'", "PGDCCL", "'NAME'", "PGDSFD", "'CODE'", "PGDSLV", "5", "PGDSVR", "-1"),
                "Insert Into MFACT (ACTIDJ, ACTIDC, ACTEVN, ACTACT, ACTPAR, ACTORD, ACTIDA) Values (1, 1, 'X6', 4, 'VAR(6);picked VAR(5)', 1, 1)");
        CMyFormDlg form = Projects.start(project);
        ComboFieldView combo = (ComboFieldView) Projects.item(form, 1);
        // the blank "none" row follows the items until one is chosen
        assertEquals("None|All|Red|Blue||", rows(combo.view.getAdapter()));

        // Index 3 is Blue, after None, All and Red, so the stored code is B.
        combo.view.setSelection(3);
        ShadowLooper.idleMainLooper();
        assertEquals("B", combo.getValue());
        assertEquals("B", form.formVariables[5]);
        assertEquals("picked B", form.formVariables[6]);
        // the blank row after the items chooses none again
        combo.view.setSelection(4);
        ShadowLooper.idleMainLooper();
        assertEquals("", combo.getValue());
        assertEquals("", form.formVariables[5]);
    }

    @Test
    public void listBoxFromAnExpressionThenFixedAnswersTakesTheFirstTapOnATouchScreen() throws Exception {
        File project = Projects.make(FORM,
                "Create Table COLORS (NAME TEXT, CODE TEXT)",
                "Insert Into COLORS Values ('Red', 'R'), ('Blue', 'B')",
                "Insert Into MFPGR Values (1, 1, 'N', 'None', 1)",
                Projects.control(1, 8, 10, 10, 200, 200, "", "X6", "PGDOPT", "3", "PGDTOS", "3",
                        "PGDSQA", "'Select NAME, CODE From COLORS Order By NAME Desc'", "PGDSLV", "5", "PGDSVR", "-1"),
                "Insert Into MFACT (ACTIDJ, ACTIDC, ACTEVN, ACTACT, ACTPAR, ACTORD, ACTIDA) Values (1, 1, 'X6', 4, 'VAR(6);picked VAR(5)', 1, 1)");
        // Touch mode applies to the whole instrumentation, so the finally block turns it off again
        // for the tests that follow.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        try {
            CMyFormDlg form = Projects.start(project);
            ComboBoxFieldView list = (ComboBoxFieldView) Projects.item(form, 1);
            // The query orders names descending, so Red comes before Blue, and here the fixed
            // answer follows the query rows.
            assertEquals("Red|Blue|None|", rows(list.listView.getAdapter()));
            // loading chose nothing: the first tap is the user's change
            assertEquals("", list.getValue());
            // Row 1 is Blue, so VAR(5) gets its code B.
            list.listView.performItemClick(list.listView.getChildAt(1), 1, 1);
            ShadowLooper.idleMainLooper();
            assertEquals("B", form.formVariables[5]);
            assertEquals("picked B", form.formVariables[6]);
        } finally {
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        }
    }

    @Test
    public void tappingAListBoxRowChoosesItAndRunsX1() throws Exception {
        File project = Projects.make(FORM,
                "Insert Into MFPGR Values (1, 1, 'N', 'None', 1), (1, 1, 'A', 'All', 2)",
                Projects.control(1, 8, 10, 10, 200, 200, "", "X1", "PGDOPT", "2"),
                "Insert Into MFACT (ACTIDJ, ACTIDC, ACTEVN, ACTACT, ACTPAR, ACTORD, ACTIDA) Values (1, 1, 'X1', 4, 'VAR(6);tapped CTRL(1)', 1, 1)");
        CMyFormDlg form = Projects.start(project);
        ComboBoxFieldView list = (ComboBoxFieldView) Projects.item(form, 1);
        View row = list.listView.getChildAt(1);
        // The press and release at the row's centre go through ListView's own touch handling
        // rather than performItemClick.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.listView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        // Row 1 is the fixed answer 'All' with value A, which CTRL(1) reads back.
        assertEquals("tapped A", form.formVariables[6]);
    }

    @Test
    public void listBoxOverAMissingTableShowsTheErrorItBuilds() throws Exception {
        File project = Projects.make(FORM,
                Projects.control(1, 8, 10, 10, 200, 200, "", "", "PGDTOS", "3", "PGDSQA", "'Select A, B From NOSUCH'"));
        CMyFormDlg form = Projects.start(project);
        ComboBoxFieldView list = (ComboBoxFieldView) Projects.item(form, 1);
        assertEquals(0, list.getItemCount());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The dialog text is passed as the assertion message, so a failure shows what the dialog
        // said.
        assertTrue(text, text.startsWith("Error filling a combo box!\r\n"));
        assertTrue(text, text.contains("NOSUCH"));
    }
}
