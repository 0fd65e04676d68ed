/*
 * Runs the scanner driver against a DataCollectionService that Robolectric binds in place of the
 * device's service. Each test builds a form whose button actions start (220) and stop (221) the
 * scanner and set (222) or read (223) a symbology. It triggers them by tap, long press or
 * runEvent, drives scans through the service and checks the target field, the form variables and
 * the commands the service received.
 */
package com.milerel.kclientlibv50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import com.intermec.datacollectionservice.DataCollectionService;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AidcScannerTest {
    // text input 1 with the scan event S_(6), which notes data, target value and symbology in
    // VAR(1); button 2 runs the given actions (X1 tap, X18 long press, X7 run by the test)
    static CMyFormDlg form(String... actions) throws Exception {
        // Four fixed rows come first, then one MFACT row per given action from index 4.
        String[] sql = new String[actions.length + 4];
        sql[0] = "Insert Into MFJAN Values (1, 240, 400, 0, 0)";
        sql[1] = Projects.control(1, 2, 10, 20, 100, 30, "", "S_(6)");
        sql[2] = Projects.control(2, 5, 10, 60, 100, 30, "Go", "X1;X18");
        // In the first test a scan gives VAR(1) = "4006381333931 bin 7 d": the data, the target
        // value from the start action, then the symbology code.
        sql[3] = "Insert Into MFACT Values (1, 1, 'S_(6)', 4, 'VAR(1);TVAR(0) TVAR(1) TVAR(2)', 1, 1)";
        System.arraycopy(actions, 0, sql, 4, actions.length);
        CMyFormDlg form = Projects.start(Projects.make(sql));
        // The form is tapped once here, so its X1 actions have run before each test body.
        tap(form);
        return form;
    }

    static String act(String event, int action, String args, int order) {
        return "Insert Into MFACT Values (1, 2, '" + event + "', " + action + ", '" + args + "', " + order + ", " + order + ")";
    }

    static void tap(CMyFormDlg form) {
        Projects.item(form, 2).getView().performClick();
        // Idling the main looper runs the posted UI work and event actions before the asserts.
        ShadowLooper.idleMainLooper();
    }

    static void longPress(CMyFormDlg form) {
        Projects.item(form, 2).getView().performLongClick();
        ShadowLooper.idleMainLooper();
    }

    // the device's service, as Robolectric hands it to a bind
    @Before
    public void installService() {
        DataCollectionService service = Robolectric.setupService(DataCollectionService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.intermec.datacollectionservice", DataCollectionService.class.getName()), service.onBind(null));
    }

    @After
    public void stopDriver() {
        // The driver is held statically in CDadosCarregados, so it is disconnected after each test
        // to leave the next one unbound.
        CDadosCarregados.aidcScanner.disconnect();
    }

    @Test
    public void aScanFromTheServiceLandsInTheTargetFieldAndRaisesItsScanEvent() throws Exception {
        CMyFormDlg form = form(act("X1", 220, "CTRL(1);bin 7", 1));
        // scan returning true shows a listener was registered by the start action.
        assertTrue(DataCollectionService.scan("4006381333931", "d", "EAN13"));
        ShadowLooper.idleMainLooper();
        assertEquals("4006381333931", Projects.shownText(Projects.item(form, 1)));
        assertEquals("4006381333931 bin 7 d", form.formVariables[1]);
    }

    @Test
    public void disablingCode128SendsItsParameterAndIsEnabledReadsTheServicesAnswer() throws Exception {
        CMyFormDlg form = form(act("X1", 220, "CTRL(1);", 1), act("X18", 222, "code128;0;VAR(5)", 1),
                act("X7", 223, "code128;VAR(6);VAR(7)", 1), act("X7", 223, "code128.Gs1128;VAR(8);VAR(9)", 2));
        longPress(form);
        assertEquals("", form.formVariables[5]);
        JSONObject command = new JSONObject(DataCollectionService.lastCommand);
        assertEquals("scanner.setBooleanParameter", command.getString("method"));
        // The disable goes out as a boolean parameter of the internal device with value false.
        assertEquals("{\"device\":\"Internal\",\"parameter\":\"4340\",\"value\":false}", command.getJSONObject("params").toString());
        // runEvent runs the X7 actions of form 1, control 2 directly; each read writes the flag
        // and an error text, empty here.
        new ActionDialog(form.uiHandler, form).runEvent(1, 2, "X7");
        ShadowLooper.idleMainLooper();
        assertEquals("scanner.getBooleanParameter", new JSONObject(DataCollectionService.lastCommand).getString("method"));
        assertEquals("0", form.formVariables[6]);
        assertEquals("", form.formVariables[7]);
        // GS1-128 is a flag of its own (0x43, 0x42)
        assertEquals("1", form.formVariables[8]);
    }

    @Test
    public void symbologiesBeforeTheServiceIsBoundOrUnderAnUnknownNameGiveAnError() throws Exception {
        CMyFormDlg form = form(act("X1", 220, "CTRL(1);", 1), act("X1", 222, "code39;1;VAR(5)", 2),
                act("X18", 223, "code129;VAR(6);VAR(7)", 1));
        // the bind is answered after the tap's actions
        assertEquals("The scanner is not connected.", form.formVariables[5]);
        longPress(form);
        // Even once bound, an unknown name puts an error in the error variable.
        assertEquals("Unknown symbology: code129", form.formVariables[7]);
    }

    @Test
    public void afterStopNoScanArrivesAndAStartOpensANewReader() throws Exception {
        CMyFormDlg form = form(act("X1", 220, "CTRL(1);", 1), act("X18", 221, "", 1));
        longPress(form);
        // After the long press ran the stop, this scan reaches no field.
        DataCollectionService.scan("lost", "j", "Code128");
        ShadowLooper.idleMainLooper();
        assertEquals("", Projects.shownText(Projects.item(form, 1)));
        tap(form);
        // The new start leaves no error message, and the next scan is delivered again.
        assertEquals("", CDadosCarregados.aidcScanner.errorMessage);
        DataCollectionService.scan("kept", "j", "Code128");
        ShadowLooper.idleMainLooper();
        assertEquals("kept", Projects.shownText(Projects.item(form, 1)));
    }
}
