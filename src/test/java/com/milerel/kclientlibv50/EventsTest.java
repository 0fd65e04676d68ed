/*
 * Robolectric tests of how event rows run: which rows an event finds, the order they run in, how
 * arguments expand CTRL, VAR and TVAR references, and what actions 1 to 4 do to dialogs, variables
 * and control properties. Most tests build a small form with form, tap or long-press button 2, run
 * the looper and read the newest alert's text with message. Others call ActionDialog.runEvent or
 * CalculaExpressaoStr directly to check their return values, temporary variables and error state.
 */
package com.milerel.kclientlibv50;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class EventsTest {
    // form 1 at 240 x 400 on a 480 x 800 screen; text 1 "Ann", button 2 raising X1 and X18
    static CMyFormDlg form(String... actions) throws Exception {
        // The three fixed rows come first, so the caller's rows, whether events or other controls,
        // follow them in sql.
        String[] sql = new String[actions.length + 3];
        sql[0] = "Insert Into MFJAN Values (1, 240, 400, 0, 0)";
        sql[1] = Projects.control(1, 1, 10, 20, 100, 30, "Ann", "");
        sql[2] = Projects.control(2, 5, 10, 60, 100, 30, "OK", "X1;X18");
        System.arraycopy(actions, 0, sql, 3, actions.length);
        return Projects.start(Projects.make(sql));
    }

    // an MFACT row of control 2
    static String act(String event, int action, String args, int order) {
        return "Insert Into MFACT Values (1, 2, '" + event + "', " + action + ", '" + args + "', " + order + ", " + order + ")";
    }

    static Button button(CMyFormDlg form) {
        // Control 2 is a button, so its view can be cast.
        return (Button) Projects.item(form, 2).getView();
    }

    static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog was shown, and otherwise the text of the standard message
        // view.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void tappingTheSampleProjectsButtonShowsItsEvaluatedMessage() throws Exception {
        // The path is relative to the working directory the tests run from.
        CMyFormDlg form = Projects.start(Projects.make(Projects.read("src/main/assets/sample.sql")));
        button(form).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Welcome to the Sample project, visitor!", message());
    }

    @Test
    public void aLongPressRunsItsActionsInOrderAndTakesValuesLiterally() throws Exception {
        // The order column decides, not the row position: the order 1 row sets VAR(3) before the
        // order 2 message reads it.
        CMyFormDlg form = form(
                act("X18", 1, "Hi;CTRL(1) has VAR(3)", 2),
                act("X18", 4, "VAR(3);$1 \\x", 1));
        button(form).performLongClick();
        ShadowLooper.idleMainLooper();
        // The value $1 \x (one backslash in the running string) is stored and shown as written,
        // with no group or escape handling.
        assertEquals("Ann has $1 \\x", message());
    }

    @Test
    public void anEventWithoutActionsDoesNothing() throws Exception {
        CMyFormDlg form = form(act("X18", 1, "Long;pressed", 1));
        // runEvent returns false when the event has no rows; the click then runs X1 and no dialog
        // appears, while the X18 row waits for a long press.
        assertFalse(new ActionDialog(form.uiHandler, form).runEvent(1, 2, "X1"));
        button(form).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void setPropertyHidesAndMovesAControl() throws Exception {
        // The VAR(1) row has order 0, so it sets 50 before property 7 reads it.
        CMyFormDlg form = form(act("X1", 3, "CTRL(1);1;0", 1), act("X1", 3, "CTRL(1);7;VAR(1)", 2),
                act("X1", 4, "VAR(1);50", 0));
        button(form).performClick();
        ShadowLooper.idleMainLooper();
        FormControl2 text = Projects.item(form, 1);
        assertEquals(View.INVISIBLE, text.getView().getVisibility());
        // A 240 by 400 form on a 480 by 800 screen scales by 2: x 50 from property 7 gives 100,
        // and y 20, width 100 and height 30 give 40, 200 and 60.
        assertArrayEquals(new int[] {100, 40, 200, 60}, Projects.place(text));
    }

    @Test
    public void theYesNoBoxPutsTheButtonPressedWhereItsLastArgumentSays() throws Exception {
        // Action 2 writes the pressed button to VAR(5), its last argument, and the second row
        // shows that value.
        CMyFormDlg form = form(act("X1", 2, "Sure?;Delete CTRL(1)?;1;VAR(5)", 1), act("X1", 1, "Answer;VAR(5)", 2));
        button(form).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Delete Ann?", message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The negative button gives 0.
        assertEquals("0", message());
        // Enter presses the default button, yes
        button(form).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        question.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
        assertEquals("1", message());
        assertEquals("1", form.formVariables[5]);
    }

    @Test
    public void aFieldsKeyActionTakesItsKeyAndOtherKeysGoToTheFormsX15() throws Exception {
        // Control 3, type 2, is the field; its row's event is '13', which Enter reaches, while the
        // form's X15 row catches other keys.
        CMyFormDlg form = form(Projects.control(3, 2, 10, 100, 100, 30, "", ""),
                "Insert Into MFACT Values (1, 3, '13', 1, 'Key;Enter in CTRL(1)', 1, 1)",
                "Insert Into MFACT Values (1, -2, 'X15', 1, 'Form;another key', 1, 2)");
        View field = Projects.item(form, 3).getView();
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
        assertEquals("Enter in Ann", message());
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        ShadowLooper.idleMainLooper();
        assertEquals("another key", message());
    }

    @Test
    public void argumentsLeftOutAreEmptyAndAPlaceOutOfRangeStoresNothing() throws Exception {
        // Form variables have no place 100, so that row stores nothing, and a message row with
        // only a title shows empty text.
        CMyFormDlg form = form(act("X1", 4, "VAR(100);lost", 1), act("X1", 1, "Only a title", 2));
        button(form).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", message());
    }

    @Test
    public void theValuesAnEventBringsAreReadAsTVAR() throws Exception {
        CMyFormDlg form = form("Insert Into MFACT Values (1, -2, 'X27', 1, 'Got;TVAR(2)', 1, 1)");
        TempVars vars = new TempVars();
        // TempVars places are read as TVAR, so TVAR(2) in the row gives scanned.
        vars.m_variaveis[2] = "scanned";
        // This runEvent overload passes the temporary variables; it returns true because the event
        // has a row.
        assertTrue(new ActionDialog(form.uiHandler, form).runEvent(1, -2, "X27", vars));
        ShadowLooper.idleMainLooper();
        assertEquals("scanned", message());
    }

    @Test
    public void aReferenceToNothingGivesEmptyTextAndAnError() throws Exception {
        CMyFormDlg form = form();
        TempVars vars = new TempVars();
        // The error state is set before the call so the failure can be read from it afterwards.
        vars.errorState = new ErrorState();
        // The missing control gives empty text between the kept brackets, plus status 1 and a
        // message naming the reference.
        assertEquals("[]", form.CalculaExpressaoStr("[CTRL(99)]", vars));
        assertEquals(1, vars.errorState.status);
        assertTrue(vars.errorState.message.contains("CTRL(99)"));
    }
}
