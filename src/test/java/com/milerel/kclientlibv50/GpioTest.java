/*
 * Checks the GPIO actions against the pins that board registers with PeripheralManager: listing
 * pins, opening, writing, reading, edge handling and error reporting. board resets GpioController
 * and adds BCM4 and BCM17 before each test, so every test starts from the same two pins. tap
 * builds form 1 with button 2, adds one action row per action plus any extra SQL rows, clicks the
 * button and idles the looper. The edge tests change a pin's level afterwards and idle again, so
 * the form's S_(11) handler runs.
 */
package com.milerel.kclientlibv50;

import static org.junit.Assert.assertEquals;

import com.google.android.things.pio.PeripheralManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class GpioTest {
    @Before
    public void board() {
        GpioController.reset();
        PeripheralManager.addPin("BCM4");
        PeripheralManager.addPin("BCM17");
    }

    // form 1 with button 2, whose tap runs the actions (number, arguments) in order; more rows after
    static CMyFormDlg tap(Object[][] actions, String... more) throws Exception {
        // Two fixed rows come first and then one row per action, and the extra rows are copied
        // after them, starting at index actions.length + 2.
        String[] sql = new String[actions.length + more.length + 2];
        sql[0] = "Insert Into MFJAN Values (1, 240, 400, 0, 0)";
        sql[1] = Projects.control(2, 5, 10, 60, 100, 30, "OK", "X1");
        for (int i = 0; i < actions.length; i++)
            sql[i + 2] = "Insert Into MFACT Values (1, 2, 'X1', " + actions[i][0] + ", '" + actions[i][1] + "', " + i + ", " + i + ")";
        System.arraycopy(more, 0, sql, actions.length + 2, more.length);
        CMyFormDlg form = Projects.start(Projects.make(sql));
        Projects.item(form, 2).getView().performClick();
        ShadowLooper.idleMainLooper();
        return form;
    }

    @Test
    public void anOutputPinStartsLowAndReadsBackTheHighWrittenToIt() throws Exception {
        // Action 140 with the separator "," fills VAR(0) to VAR(2); BCM17 is read by 143 before
        // and after 144 writes 1 to it.
        CMyFormDlg form = tap(new Object[][] {{140, ",;VAR(0);VAR(1);VAR(2)"}, {141, "BCM17;VAR(3)"},
                {142, "BCM17;1;VAR(4)"}, {143, "BCM17;VAR(5);VAR(6)"}, {144, "BCM17;1;VAR(7)"}, {143, "BCM17;VAR(8);VAR(9)"}});
        // The pins are joined with ",", their count is 2, and the result is 0.
        assertEquals("BCM4,BCM17 2 0", form.formVariables[0] + " " + form.formVariables[1] + " " + form.formVariables[2]);
        // The second and third places of each 143 hold the value and the result, so the first read
        // gives "0 0", the read after the write gives "1 0", and the other results are 0.
        assertEquals("0 0 0 0 0 1 0", String.join(" ", form.formVariables[3], form.formVariables[4], form.formVariables[5],
                form.formVariables[6], form.formVariables[7], form.formVariables[8], form.formVariables[9]));
    }

    @Test
    public void anEdgeOnAnInputPinRunsTheTopFormsS11WithThePinsNameAndValue() throws Exception {
        // The extra row is form 1's S_(11) handler on control -2; it appends VAR(1)=VAR(2) and a
        // space to VAR(4), after action 145 has set VAR(1) and VAR(2).
        CMyFormDlg form = tap(new Object[][] {{141, "BCM4"}, {142, "BCM4;0"}, {145, "2;VAR(1);VAR(2);VAR(3)"}},
                "Insert Into MFACT Values (1, -2, 'S_(11)', 4, 'VAR(4);VAR(4)VAR(1)=VAR(2) ', 1, 9)");
        // A rise and then a fall give two edges, each handled when the looper idles, so VAR(4)
        // gathers "BCM4=1 " and then "BCM4=0 ".
        PeripheralManager.setLevel("BCM4", true);
        ShadowLooper.idleMainLooper();
        PeripheralManager.setLevel("BCM4", false);
        ShadowLooper.idleMainLooper();
        assertEquals("BCM4=1 BCM4=0 ", form.formVariables[4]);
        // the value is stored as a number, the name as text
        assertEquals(true, form.formVariablesString[1]);
        assertEquals(false, form.formVariablesString[2]);
    }

    @Test
    public void anEdgeRunsNothingWhenNoFormsAreChosen() throws Exception {
        // With 0 as the first argument of 145, no form gets the edge, so the handler never appends
        // "edge" and VAR(1) stays empty.
        CMyFormDlg form = tap(new Object[][] {{141, "BCM4"}, {142, "BCM4;0"}, {145, "0;VAR(1);VAR(2)"}},
                "Insert Into MFACT Values (1, -2, 'S_(11)', 4, 'VAR(4);edge', 1, 9)");
        PeripheralManager.setLevel("BCM4", true);
        ShadowLooper.idleMainLooper();
        assertEquals("", form.formVariables[1]);
        assertEquals("", form.formVariables[4]);
    }

    @Test
    public void anUnknownPinGivesGpioControllersErrorAndAPinNotOpenCannotBeRead() throws Exception {
        // Opening an unknown pin gives -1 and 147 returns the last error text; reading BCM4, which
        // was never opened, gives -2 in its result place.
        CMyFormDlg form = tap(new Object[][] {{141, "BCM99;VAR(1)"}, {147, "VAR(2)"}, {143, "BCM4;VAR(3);VAR(4)"}, {147, "VAR(5)"}});
        assertEquals("-1", form.formVariables[1]);
        assertEquals("GPIO BCM99 does not exist", form.formVariables[2]);
        assertEquals("-2", form.formVariables[4]);
        assertEquals("GPIO BCM4 not open!", form.formVariables[5]);
    }
}
