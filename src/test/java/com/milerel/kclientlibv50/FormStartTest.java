/*
 * Starts the launcher on a project and checks that both labels show their texts at doubled places.
 * It also checks that a missing project file shows a message instead of a form; text reads that
 * message from the first child of the activity's content view.
 */
package com.milerel.kclientlibv50;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class FormStartTest {
    @Test
    public void launcherShowsTheFormsTextsAtTheirScaledPlaces() throws Exception {
        File project = Projects.make(
                "Insert Into MFJAN Values (1, 240, 400, 0, 0)",
                Projects.control(1, 1, 10, 20, 100, 30, "Hello", ""),
                Projects.control(2, 1, 50, 100, 120, 40, "World", ""));
        CMyFormDlg form = Projects.start(project);
        assertEquals("Hello", Projects.shownText(Projects.item(form, 1)));
        assertEquals("World", Projects.shownText(Projects.item(form, 2)));
        // the design is 240 x 400 on a 480 x 800 screen: every place doubles
        assertArrayEquals(new int[] {20, 40, 200, 60}, Projects.place(Projects.item(form, 1)));
        // Control 2 at (50, 100, 120, 40) doubles to (100, 200, 240, 80).
        assertArrayEquals(new int[] {100, 200, 240, 80}, Projects.place(Projects.item(form, 2)));
    }

    @Test
    public void withoutAProjectFileTheLauncherSaysSo() {
        // The path lies under a directory that does not exist, so no project file can be opened.
        CMyFormDlg form = Projects.start(new File("/nonexistent/project.db"));
        assertTrue(text(form).startsWith("Project not found"));
    }

    /**
     * The cast is unchecked, so this helper fits only a screen whose first content child is a
     * TextView.
     */
    static String text(CMyFormDlg form) {
        android.view.ViewGroup content = form.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }
}
