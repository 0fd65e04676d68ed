/*
 * Robolectric tests of the container controls: a scroll area of stacked sections (type 15,
 * PageGroup) and a tab group (type 16, ChildGroup), both built from MFPTD rows, plus a shape
 * control (type 10) that lends its style. Controls join a section or tab through the PGDPID and
 * PGDSEC properties, or later through action 3 with property 57 or 60. Form-level events X0 and X9
 * carry the script actions, which run executes directly rather than through a tap. The tests then
 * check the view tree, scroll, visibility, size and colour.
 */
package com.milerel.kclientlibv50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewParent;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ContainersTest {
    static final String FORM = "Insert Into MFJAN Values (1, 480, 800, 0, 0)";
    /**
     * Control 10, type 15, 300 by 150 at the top left with no events: the scroll area.
     */
    static final String AREA = Projects.control(10, 15, 0, 0, 300, 150, "", "");
    /**
     * Control 20, type 16, 300 by 300, raising X6 when its tab changes.
     */
    static final String TABS = Projects.control(20, 16, 0, 0, 300, 300, "", "X6", "PGDCHP", "40");

    /** An MFPTD row: section or tab `order` of control owner, 100 long. */
    static String part(int owner, int order, String text) {
        // Fixed columns: no parent, extent 100, visible, colour 255255255 and no image.
        return "Insert Into MFPTD (PTDIDC, PTDPAR, PTDORD, PTDWDT, PTDVSB, PTDBCR, PTDTXT, PTDIMG) Values ("
                + owner + ", 0, " + order + ", 100, 1, '255255255', '" + text + "', '')";
    }

    /** A control inside section or tab sec of container owner. */
    static String inside(int owner, int sec, int ordinal, int type, String text, int y) {
        // The child sits at x 10 with size 100 by 30; only y varies.
        return Projects.control(ordinal, type, 10, y, 100, 30, text, "", "PGDPID", "" + owner, "PGDSEC", "" + sec);
    }

    static String act(String event, int action, String args) {
        return "Insert Into MFACT Values (1, -2, '" + event + "', " + action + ", '" + args + "', 1, 1)";
    }

    static void run(CMyFormDlg form, String event) {
        // The event runs directly because no control raises X0 or X9; the idle then applies the
        // posted view changes before the assertions.
        new ActionDialog(form.uiHandler, form).runEvent(1, -2, event);
        ShadowLooper.idleMainLooper();
    }

    static boolean within(View view, View ancestor) {
        // The walk starts at the parent, so a view is not within itself, and it stops at a null
        // parent, so a detached view is within nothing.
        for (ViewParent p = view.getParent(); p != null; p = p.getParent())
            if (p == ancestor) return true;
        return false;
    }

    @Test
    public void scrollAreaShowsTheControlsOfBothSections() throws Exception {
        CMyFormDlg form = Projects.start(Projects.make(FORM, AREA, part(10, 1, ""), part(10, 2, ""),
                inside(10, 1, 11, 1, "in one", 10), inside(10, 2, 12, 1, "in two", 10)));
        PageGroup area = (PageGroup) Projects.item(form, 10);
        FormControl2 one = form.controls.findItemById(11), two = form.controls.findItemById(12);
        assertEquals("in one", Projects.shownText(one));
        assertEquals("in two", Projects.shownText(two));
        // Each child sits inside the section its PGDSEC names: 1 gives sections[0] and 2 gives
        // sections[1].
        assertTrue(within(one.getView(), area.sections[0].getView()));
        assertTrue(within(two.getView(), area.sections[1].getView()));
        assertTrue(within(area.sections[1].getView(), area.getView()));
        // sections stack in order, each as tall as its extent
        assertEquals(100, area.sections[1].getView().getTop());
    }

    @Test
    public void tabGroupShowsTabTwoOnceSelectedAndRunsTheChangeEvent() throws Exception {
        CMyFormDlg form = Projects.start(Projects.make(FORM, TABS, part(20, 1, "First"), part(20, 2, "Second"),
                inside(20, 1, 21, 1, "on one", 10), inside(20, 2, 22, 1, "on two", 10),
                "Insert Into MFACT Values (1, 20, 'X6', 4, 'VAR(1);tab CTRL(20)', 1, 1)"));
        ChildGroup group = (ChildGroup) Projects.item(form, 20);
        // Tab titles come from the MFPTD texts, placed by their order column.
        assertEquals("Second", group.tabLayout.getTabAt(1).getText().toString());
        // The first tab is shown at start.
        assertEquals(0, group.viewPager.getCurrentItem());
        group.tabLayout.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertEquals(1, group.viewPager.getCurrentItem());
        assertEquals("on two", Projects.shownText(form.controls.findItemById(22)));
        assertTrue(within(form.controls.findItemById(22).getView(), group.viewPager));
        // X6 ran on the change, and CTRL(20) read as 1, the index of the selected second tab.
        assertEquals("tab 1", form.formVariables[1]);
    }

    @Test
    public void property60MovesAControlIntoTabTwo() throws Exception {
        CMyFormDlg form = Projects.start(Projects.make(FORM, TABS, part(20, 1, "First"), part(20, 2, "Second"),
                Projects.control(5, 1, 10, 400, 100, 30, "mover", ""), act("X0", 3, "CTRL(5);60;TAB_IND(2);CTRL(20)")));
        // Property 60 with TAB_IND(2) and CTRL(20) moves control 5, first placed outside the group
        // at y 400, into it.
        run(form, "X0");
        ChildGroup group = (ChildGroup) Projects.item(form, 20);
        FormControl2 mover = form.controls.findItemById(5);
        // TAB_IND(2) lands in pages[1], so the tab number counts from 1 and the array from 0; both
        // the control's container and its view's parent change.
        assertSame(group.pages[1].page, mover.container);
        assertSame(group.pages[1].view, mover.getView().getParent());
    }

    @Test
    public void property57MovesAControlIntoSectionTwo() throws Exception {
        CMyFormDlg form = Projects.start(Projects.make(FORM, AREA, part(10, 1, ""), part(10, 2, ""),
                Projects.control(5, 1, 10, 400, 100, 30, "mover", ""), act("X0", 3, "CTRL(5);57;SEC_IND(2);CTRL(10)")));
        run(form, "X0");
        PageGroup area = (PageGroup) Projects.item(form, 10);
        FormControl2 mover = form.controls.findItemById(5);
        // SEC_IND(2) likewise lands in sections[1].
        assertSame(area.sections[1].page, mover.container);
        assertSame(area.sections[1].getView(), mover.getView().getParent());
    }

    @Test
    public void customBorderIsTheShapeLoadedBefore() throws Exception {
        // Control 1 is the shape (PGDSTP 1, PGDLHG 8, PGDLNS 2 and two colours); control 2,
        // declared after it, has only PGDBDR 2, yet ends with the shape as its customStyle.
        CMyFormDlg form = Projects.start(Projects.make(FORM,
                Projects.control(1, 10, 10, 10, 200, 60, "", "", "PGDSTP", "1", "PGDLHG", "8", "PGDLNS", "2",
                        "PGDFCR", "'255000000'", "PGDBCR", "'000000255'"),
                Projects.control(2, 2, 10, 10, 200, 60, "", "", "PGDBDR", "2")));
        ItemStyle shape = (ItemStyle) Projects.item(form, 1);
        FormControl2 field = Projects.item(form, 2);
        assertSame(shape, field.customStyle);
        assertTrue(shape.getView().getBackground() instanceof GradientDrawable);
        // the radius 8, two pixels more on the left so text does not touch the border
        assertEquals(10, field.getView().getPaddingLeft());
    }

    @Test
    public void scriptsSelectHideTitleColourAndPictureTabs() throws Exception {
        File image = File.createTempFile("tab", ".png");
        // The stream closes before the path is handed to the form, so the 8 by 8 PNG is complete
        // on disk.
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CMyFormDlg form = Projects.start(Projects.make(FORM, TABS,
                part(20, 1, "First"), part(20, 2, "Second"), part(20, 3, "Third"),
                act("X0", 71, "CTRL(20);1;0"), act("X0", 72, "CTRL(20);3;Last"), act("X0", 73, "CTRL(20);2;000255000"),
                act("X0", 74, "CTRL(20);2;" + image.getPath()), act("X0", 70, "CTRL(20);3")));
        run(form, "X0");
        ChildGroup group = (ChildGroup) Projects.item(form, 20);
        // With tab 1 hidden, two tabs remain, so the third now sits at position 1 and the second
        // at position 0.
        assertEquals(2, group.tabLayout.getTabCount());
        assertEquals("Last", group.tabLayout.getTabAt(1).getText().toString());
        assertEquals(1, group.viewPager.getCurrentItem());
        assertEquals("2", group.getValue());
        // The nine digits are three-digit channels: 000255000 gives Color.GREEN here, as 000000255
        // gives Color.BLUE below.
        assertEquals(Color.GREEN, ((ColorDrawable) group.pages[1].view.getBackground()).getColor());
        // The icon is on position 0 because that is now the second tab, which got the picture.
        assertNotNull(group.tabLayout.getTabAt(0).getIcon());
    }

    @Test
    public void scriptsScrollToAControlAndHideResizeAndColourSections() throws Exception {
        CMyFormDlg form = Projects.start(Projects.make(FORM, AREA, part(10, 1, ""), part(10, 2, ""),
                inside(10, 2, 12, 1, "low", 60), act("X0", 78, "CTRL(10);CTRL(12)"),
                act("X9", 75, "CTRL(10);1;0"), act("X9", 76, "CTRL(10);2;120"), act("X9", 77, "CTRL(10);2;000000255")));
        PageGroup area = (PageGroup) Projects.item(form, 10);
        // Only X0 runs first, so the scroll is checked before X9 hides section 1 and changes the
        // content height.
        run(form, "X0");
        // the control ends at 100 + 60 + 30 = 190 in the content, 150 show: it ends 4 inside
        assertEquals(44, area.innerView.getScrollY());
        run(form, "X9");
        // Action 75 hid section 1, 76 set section 2 to 120 high, and 77 coloured it with
        // 000000255.
        assertEquals(View.GONE, area.sections[0].getView().getVisibility());
        assertEquals(120, area.sections[1].getView().getHeight());
        assertEquals(Color.BLUE, ((ColorDrawable) area.sections[1].getView().getBackground()).getColor());
    }
}
