/*
 * Robolectric tests of the camera scanner's licence check. A one-button form's tap runs action 250
 * with a key, then actions 261 and 255, and the tests read the codes and the message these leave
 * in variables. The static scanner is reset before each test.
 */
package com.milerel.kclientlibv50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScannerTest {

    @Before
    public void fresh() {
        // The scanner is kept in a static field, so it is cleared to keep one test's scanner out
        // of the next.
        CDadosCarregados.cortexScanner = null;
    }

    // a tap of button 2 runs the actions ("number, 'arguments'" split by |)
    static CMyFormDlg tapped(String actions) throws Exception {
        // After the tap there is a single idle and no polling, so the results must be ready at
        // once.
        String[] rows = actions.split("\\|");
        String[] sql = new String[rows.length + 2];
        sql[0] = "Insert Into MFJAN Values (1, 240, 400, 0, 0)";
        sql[1] = Projects.control(2, 5, 10, 60, 100, 30, "OK", "X1");
        for (int i = 0; i < rows.length; i++)
            sql[i + 2] = "Insert Into MFACT Values (1, 2, 'X1', " + rows[i] + ", " + (i + 1) + ", " + (i + 1) + ")";
        CMyFormDlg form = Projects.start(Projects.make(sql));
        Projects.item(form, 2).getView().performClick();
        ShadowLooper.idleMainLooper();
        return form;
    }

    @Test
    public void withNoLicenceServerEvenTheBuiltInDemoStartIsRefused() throws Exception {
        CMyFormDlg form = tapped("250, ';;1;1;VAR(0)'|261, 'VAR(1)'|255, 'x.png;VAR(2);VAR(3);VAR(4)'");
        // Empty key arguments and a key without the prefix both give -908 from action 250, and
        // action 255 then fails with -912.
        assertEquals("-908", form.formVariables[0]);
        assertEquals("The license is invalid!", form.formVariables[1]);
        assertEquals("-912", form.formVariables[4]);
    }

    @Test
    public void aKeyWithoutThePrefixIsRefusedWithItsError() throws Exception {
        CMyFormDlg form = tapped("250, 'ACME-123;abc;1;1;VAR(0)'|261, 'VAR(1)'|255, 'x.png;VAR(2);VAR(3);VAR(4)'");
        assertEquals("-908", form.formVariables[0]);
        assertTrue(form.formVariables[1], form.formVariables[1].startsWith("Invalid license key for Cortex SDK"));
        assertEquals("-912", form.formVariables[4]);
    }
}
