/*
 * Robolectric tests that build forms from SQL rows, tap or set their check boxes and radio groups,
 * and read back both the widget state and the form variables. The PGDSLV property names the
 * variable a control writes: 7 for the box and 9 for the group. The event column lists the events
 * a control raises. Event rows use action 4 to write a marker into another variable, so a test can
 * tell whether an event ran.
 */
package com.milerel.kclientlibv50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Check boxes (type 3, MemoControl) and radio groups (type 4) on a form started by the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ChoiceControlsTest {
    static final String FORM = "Insert Into MFJAN Values (1, 480, 800, 0, 0)";

    @Test
    public void tickingACheckBoxSetsItsVariableAndRaisesX8AndUntickingX9() throws Exception {
        CMyFormDlg form = Projects.start(Projects.make(FORM,
                Projects.control(1, 3, 10, 10, 200, 40, "Remember me", "X8;X9", "PGDSLV", "7", "PGDSVR", "-1"),
                "Insert Into MFACT Values (1, 1, 'X8', 4, 'VAR(8);ticked', 1, 1)",
                "Insert Into MFACT Values (1, 1, 'X9', 4, 'VAR(8);unticked', 1, 2)"));
        MemoControl box = (MemoControl) Projects.item(form, 1);
        assertEquals("Remember me", Projects.shownText(box));
        box.checkControl.performClick();
        ShadowLooper.idleMainLooper();
        // The box writes 1 when ticked and 0 when unticked to VAR(7), from PGDSLV 7.
        assertEquals("1", form.formVariables[7]);
        assertEquals("ticked", form.formVariables[8]);
        box.checkControl.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("0", form.formVariables[7]);
        assertEquals("unticked", form.formVariables[8]);
    }

    @Test
    public void settingACheckBoxFromAnActionRaisesNoX8() throws Exception {
        CMyFormDlg form = Projects.start(Projects.make(FORM,
                Projects.control(1, 3, 10, 10, 200, 40, "Remember me", "X8", "PGDSLV", "7", "PGDSVR", "-1"),
                Projects.control(2, 5, 10, 60, 200, 40, "Set", "X1"),
                "Insert Into MFACT Values (1, 2, 'X1', 3, 'CTRL(1);0;YES', 1, 1)",
                "Insert Into MFACT Values (1, 1, 'X8', 4, 'VAR(8);ticked', 1, 2)"));
        MemoControl box = (MemoControl) Projects.item(form, 1);
        // No tap here: the event runs directly, so action 3 sets property 0 of control 1 to YES.
        new ActionDialog(form.uiHandler, form).runEvent(1, 2, "X1");
        ShadowLooper.idleMainLooper();
        assertTrue(box.checkControl.isChecked());
        assertEquals("1", form.formVariables[7]);
        // VAR(7) still follows the box, but VAR(8) stays empty because a change made by an action
        // raised no X8.
        assertEquals("", form.formVariables[8]);
    }

    @Test
    public void aCheckBoxWithoutEventsStillKeepsItsVariable() throws Exception {
        CMyFormDlg form = Projects.start(Projects.make(FORM,
                Projects.control(1, 3, 10, 10, 200, 40, "Remember me", "", "PGDSLV", "7", "PGDSVR", "-1")));
        MemoControl box = (MemoControl) Projects.item(form, 1);
        box.checkControl.performClick();
        ShadowLooper.idleMainLooper();
        // The variable is written even though the event column is empty.
        assertEquals("1", form.formVariables[7]);
    }

    @Test
    public void choosingTheSecondOfThreeRadioOptionsClearsTheFirstAndStoresItsValue() throws Exception {
        // The three MFPGR rows give the options, each with a value (A, B or C), a label and a
        // position; the second is Beta with value B.
        CMyFormDlg form = Projects.start(Projects.make(FORM,
                Projects.control(1, 4, 10, 10, 300, 120, "", "X6", "PGDOPT", "2", "PGDSLV", "9", "PGDSVR", "-1"),
                "Insert Into MFPGR Values (1, 1, 'A', 'Alpha', 1)",
                "Insert Into MFPGR Values (1, 1, 'B', 'Beta', 2)",
                "Insert Into MFPGR Values (1, 1, 'C', 'Gamma', 3)",
                "Insert Into MFACT Values (1, 1, 'X6', 4, 'VAR(10);chose CTRL(1)', 1, 1)"));
        RadioGroupControl group = (RadioGroupControl) Projects.item(form, 1);
        assertEquals(3, group.optionCount);
        assertEquals("Beta", group.radioButtons[1].getText().toString());
        group.radioButtons[0].performClick();
        // Clicking the second option after the first leaves only one checked, as the next two
        // assertions show.
        group.radioButtons[1].performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(group.radioButtons[0].isChecked());
        assertTrue(group.radioButtons[1].isChecked());
        // getValue returns the option's value B, not its label Beta, and the X6 row expands
        // CTRL(1) to the same B.
        assertEquals("B", group.getValue());
        assertEquals("B", form.formVariables[9]);
        assertEquals("chose B", form.formVariables[10]);
        // a value that no option has unchecks them all and is read as none
        group.setValue("Z");
        assertFalse(group.radioButtons[1].isChecked());
        assertEquals("", group.getValue());
    }
}
