/*
 * Checks that FormPage builds one item for each control with a known type code, each at its design
 * rectangle scaled to the screen. A control with type 99 builds nothing.
 */
package com.milerel.kclientlibv50;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class FormPageTest {
    @Test
    public void pageBuildsEachTypeAtItsScaledRectangleAndSkipsUnknownCodes() throws Exception {
        File project = Projects.make(
                "Insert Into MFJAN Values (1, 240, 400, 0, 0)",
                Projects.control(1, 1, 10, 20, 100, 30, "Label", ""),
                Projects.control(2, 2, 10, 60, 100, 30, "", ""),
                Projects.control(3, 99, 10, 80, 100, 30, "unknown", ""),
                Projects.control(4, 5, 10, 100, 80, 40, "Go", ""));
        CMyFormDlg form = Projects.start(project);
        FormPage page = form.controls;
        // Four controls are defined but type 99 is left out, so there are three items and control
        // 4 becomes items[2].
        assertEquals(3, page.itemCount);
        assertTrue(page.items[0] instanceof FormTextField);
        assertTrue(page.items[1] instanceof Control);
        assertTrue(page.items[2] instanceof ButtonItem);
        // design 240 x 400 shown on 480 x 800: x, y, width and height double
        assertArrayEquals(new int[] {20, 40, 200, 60}, Projects.place(page.items[0]));
        assertArrayEquals(new int[] {20, 120, 200, 60}, Projects.place(page.items[1]));
        // Control 4 at (10, 100, 80, 40) doubles to (20, 200, 160, 80).
        assertArrayEquals(new int[] {20, 200, 160, 80}, Projects.place(page.items[2]));
        assertEquals("Go", Projects.shownText(page.items[2]));
    }
}
