package com.milerel.kclientlibv50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewParent;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ContainersTest {
    static final String FORM = "Insert Into MFJAN Values (1, 480, 800, 0, 0)";

    /** An MFPTD row: a section or tab of control owner. */
    static String part(int owner, int order, String text) {
        return "Insert Into MFPTD (PTDIDC, PTDPAR, PTDORD, PTDWDT, PTDVSB, PTDBCR, PTDTXT, PTDIMG) Values ("
                + owner + ", 0, " + order + ", 100, 1, '255255255', '" + text + "', '')";
    }

    /** A control of form 1 inside section or tab sec of container owner. */
    static String inside(int owner, int sec, int ordinal, int type, String text) {
        return Projects.control(ordinal, type, 10, 10, 100, 30, text, "", "PGDPID", "" + owner, "PGDSEC", "" + sec);
    }

    static boolean within(View view, View ancestor) {
        for (ViewParent p = view.getParent(); p != null; p = p.getParent())
            if (p == ancestor) return true;
        return false;
    }

    static ChildGroup tabs(CMyFormDlg form) throws Exception {
        return (ChildGroup) Projects.item(form, 20);
    }

    static File tabProject(String... more) throws Exception {
        String[] sql = {FORM,
                Projects.control(20, 16, 0, 0, 300, 300, "", "X6", "PGDCHP", "40"),
                part(20, 1, "First"), part(20, 2, "Second"),
                inside(20, 1, 21, 1, "on one"), inside(20, 2, 22, 1, "on two")};
        String[] all = new String[sql.length + more.length];
        System.arraycopy(sql, 0, all, 0, sql.length);
        System.arraycopy(more, 0, all, sql.length, more.length);
        return Projects.make(all);
    }

    @Test
    public void scrollAreaShowsTheControlsOfBothSections() throws Exception {
        CMyFormDlg form = Projects.start(Projects.make(FORM,
                Projects.control(10, 15, 0, 0, 300, 150, "", ""),
                part(10, 1, ""), part(10, 2, ""),
                inside(10, 1, 11, 1, "in one"), inside(10, 2, 12, 7, "in two")));
        PageGroup area = (PageGroup) Projects.item(form, 10);
        assertEquals(2, area.sectionCount);
        FormControl2 one = form.controls.findItemById(11), two = form.controls.findItemById(12);
        assertEquals("in one", Projects.shownText(one));
        assertEquals("in two", Projects.shownText(two));
        assertTrue(within(one.getView(), area.sections[0].getView()));
        assertTrue(within(two.getView(), area.sections[1].getView()));
        assertTrue(within(area.sections[1].getView(), area.getView()));
        // sections stack in order, each as tall as its extent
        assertEquals(100, area.sections[1].getView().getTop());
    }

    @Test
    public void property57MovesAControlIntoSectionTwo() throws Exception {
        CMyFormDlg form = Projects.start(Projects.make(FORM,
                Projects.control(10, 15, 0, 0, 300, 150, "", ""),
                part(10, 1, ""), part(10, 2, ""),
                Projects.control(5, 1, 10, 400, 100, 30, "mover", ""),
                "Insert Into MFACT Values (1, -2, 'X0', 3, 'CTRL(5);57;SEC_IND(2);CTRL(10)', 1, 1)"));
        new ActionDialog(form.uiHandler, form).runEvent(1, -2, "X0");
        PageGroup area = (PageGroup) Projects.item(form, 10);
        FormControl2 mover = form.controls.findItemById(5);
        assertSame(area.sections[1].page, mover.container);
        assertSame(area.sections[1].getView(), mover.getView().getParent());
    }

    @Test
    public void aCustomBorderedControlDrawsInsideTheShapeLoadedBeforeIt() throws Exception {
        CMyFormDlg form = Projects.start(Projects.make(FORM,
                Projects.control(1, 10, 10, 10, 200, 60, "", "", "PGDSTP", "1", "PGDLHG", "8", "PGDLNS", "2",
                        "PGDFCR", "'255000000'", "PGDBCR", "'000000255'"),
                Projects.control(2, 7, 10, 10, 200, 60, "framed", "", "PGDBDR", "2")));
        ItemStyle shape = (ItemStyle) Projects.item(form, 1);
        FormControl2 label = Projects.item(form, 2);
        assertSame(shape, label.customStyle);
        assertTrue(shape.usedAsBorder);
        assertTrue(shape.getView().getBackground() instanceof android.graphics.drawable.GradientDrawable);
        assertEquals(8, label.getView().getPaddingLeft());
        assertEquals("framed", Projects.shownText(label));
    }

    @Test
    public void tabGroupShowsTheSecondTabsControlOnceSelectedAndRunsTheChangeEvent() throws Exception {
        CMyFormDlg form = Projects.start(tabProject(
                "Insert Into MFACT Values (1, 20, 'X6', 4, 'VAR(1);tab CTRL(20)', 1, 1)"));
        ChildGroup group = tabs(form);
        assertEquals("Second", group.tabLayout.getTabAt(1).getText().toString());
        assertEquals(0, group.viewPager.getCurrentItem());
        group.tabLayout.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertEquals(1, group.viewPager.getCurrentItem());
        assertEquals("on two", Projects.shownText(form.controls.findItemById(22)));
        assertTrue(within(form.controls.findItemById(22).getView(), group.viewPager));
        assertEquals("tab 1", form.formVariables[1]);
    }

    @Test
    public void property60MovesAControlIntoTabTwo() throws Exception {
        CMyFormDlg form = Projects.start(tabProject(
                Projects.control(5, 1, 10, 400, 100, 30, "mover", ""),
                "Insert Into MFACT Values (1, -2, 'X0', 3, 'CTRL(5);60;TAB_IND(2);CTRL(20)', 1, 1)"));
        new ActionDialog(form.uiHandler, form).runEvent(1, -2, "X0");
        ShadowLooper.idleMainLooper();
        FormControl2 mover = form.controls.findItemById(5);
        assertSame(tabs(form).pages[1].page, mover.container);
        assertSame(tabs(form).pages[1].view, mover.getView().getParent());
    }
}
