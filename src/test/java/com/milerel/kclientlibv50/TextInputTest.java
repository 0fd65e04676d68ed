/*
 * Checks how type 2 text inputs on a launched form handle what is typed: decimals cut to the set
 * count, a maximum enforced when focus leaves, the locale decimal separator, display masks for
 * dates, and keys bound in MFACT. Each test builds a one-form project whose control settings are
 * given to Projects.control as name and value pairs. It types through the field's EditText and
 * idles the main looper so the form's listeners have updated formVariables before the asserts.
 */
package com.milerel.kclientlibv50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Text input fields (type 2, Control) on a form started by the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class TextInputTest {
    static final String FORM = "Insert Into MFJAN Values (1, 480, 800, 0, 0)";

    static Control field(CMyFormDlg form, int ordinal) {
        return (Control) Projects.item(form, ordinal);
    }

    /**
     * setText fires the field's text watchers, and idling runs what they posted so the variable is
     * current.
     */
    static void type(Control field, String text) {
        field.editText.setText(text);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void numericFieldKeepsTwoDecimalsInItsVariableAndRefusesAValueOverTheMaximum() throws Exception {
        CMyFormDlg form = Projects.start(Projects.make(FORM,
                Projects.control(1, 2, 10, 10, 200, 40, "", "", "PGDIPT", "2", "PGDDEC", "2", "PGDMXV", "100",
                        "PGDSLV", "5", "PGDSVR", "-1"),
                Projects.control(2, 2, 10, 60, 200, 40, "", "", "PGDIPT", "1", "PGDSVR", "-1", "PGDSLV", "-1")));
        Control amount = field(form, 1);
        // With two decimals, 12.345 is cut, not rounded, to 12.34 in both the field and VAR(5),
        // and VAR(5) is marked as not a string.
        type(amount, "12.345");
        assertEquals("12.34", amount.editText.getText().toString());
        assertEquals("12.34", form.formVariables[5]);
        assertFalse(form.formVariablesString[5]);

        // A value of 150 is over the maximum of 100 but is still stored while typing; only when
        // focus moves to field 2 are the text and VAR(5) cleared.
        amount.editText.requestFocus();
        type(amount, "150");
        assertEquals("150", form.formVariables[5]);
        field(form, 2).editText.requestFocus();
        ShadowLooper.idleMainLooper();
        assertEquals("", amount.editText.getText().toString());
        assertEquals("", form.formVariables[5]);
    }

    @Test
    public void numericFieldWithTheLocalSeparatorCutsDecimalsWhileTyping() throws Exception {
        // The separator and the input flag are static, so they are saved and restored in finally
        // to keep later tests on the defaults.
        String separator = CDadosCarregados.decimalSeparator;
        CDadosCarregados.localDecimalInput = true;
        CDadosCarregados.decimalSeparator = ",";
        try {
            CMyFormDlg form = Projects.start(Projects.make(FORM,
                    Projects.control(1, 2, 10, 10, 200, 40, "", "", "PGDIPT", "2", "PGDDEC", "2", "PGDDFV", "'3.5'",
                            "PGDSLV", "5", "PGDSVR", "-1")));
            Control amount = field(form, 1);
            assertTrue(amount.editText.getKeyListener() instanceof NumericKeyListener);
            // The default '3.5' is shown with the local comma, while VAR(5) keeps the dot form, as
            // 12.34 below shows.
            assertEquals("3,5", amount.editText.getText().toString());
            type(amount, "12,345");
            assertEquals("12,34", amount.editText.getText().toString());
            assertEquals("12.34", form.formVariables[5]);
        } finally {
            CDadosCarregados.localDecimalInput = false;
            CDadosCarregados.decimalSeparator = separator;
        }
    }

    @Test
    public void dateFieldShowsItsStoredValueThroughItsDisplayMask() throws Exception {
        CMyFormDlg form = Projects.start(Projects.make(FORM,
                Projects.control(1, 2, 10, 10, 200, 40, "", "", "PGDIPT", "3", "PGDMSK", "'DD/MM/YYYY'",
                        "PGDMKV", "'YYYY-MM-DD'", "PGDDFV", "'20240315'", "PGDSLV", "6", "PGDSVR", "-1")));
        Control date = field(form, 1);
        // The stored 20240315 is shown through the DD/MM/YYYY mask and given back through the
        // YYYY-MM-DD mask, which is also what VAR(6) holds.
        assertEquals("15/03/2024", Projects.shownText(date));
        assertEquals("2024-03-15", date.getValue());
        assertEquals("2024-03-15", form.formVariables[6]);
    }

    @Test
    public void keyBoundInMfactRunsItsActionAndIsConsumed() throws Exception {
        CMyFormDlg form = Projects.start(Projects.make(FORM,
                Projects.control(1, 2, 10, 10, 200, 40, "", "", "PGDIPT", "1", "PGDSVR", "-1", "PGDSLV", "-1"),
                "Insert Into MFACT Values (1, 1, '13', 4, 'VAR(3);entered', 1, 1)",
                "Insert Into MFACT Values (1, -2, 'X15', 4, 'VAR(4);form', 1, 2)"));
        Control field = field(form, 1);
        field.editText.requestFocus();
        // Enter is bound by the field's own row with event '13', so it sets VAR(3) and is consumed
        // before the form-level X15 row can set VAR(4).
        field.editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
        assertEquals("entered", form.formVariables[3]);
        assertEquals("", form.formVariables[4]);

        // a key with no action of the field goes on to the form's X15 actions
        field.editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1));
        ShadowLooper.idleMainLooper();
        assertEquals("form", form.formVariables[4]);
        assertEquals(112, CDadosCarregados.lastKeyCode);
    }
}
