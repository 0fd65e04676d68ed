/*
 * Drives the scanner support of a launched form under Robolectric. Each test builds a one-form
 * project from SQL rows with a text input and a button, and taps or long-presses the button to run
 * the scanner actions it was given. It then feeds scans in through a Newland-style broadcast, the
 * ScanManager test driver or the shared StarDevice, and checks the shown text and form variables.
 * Scan results are handled on the main looper, so each feed is followed by idling it. The scanner
 * drivers live statically in CDadosCarregados, so stopDrivers stops them after every test.
 */
package com.milerel.kclientlibv50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import device.sdk.ScanManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ScannersTest {
    // registering a receiver without an export flag throws on Android 14+ when the app targets it
    static {
        // Setting the property in the static block puts it in place before any test starts the
        // form that registers the broadcast receiver.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
    }

    // text input 1 with the scan event S_(6), which notes data, target value and symbology in
    // VAR(1); button 2 runs the given actions (X1 tap, X18 long press; X7 is run by the test)
    static CMyFormDlg form(String... actions) throws Exception {
        // Four fixed rows (window, text input, button, scan event) come before the caller's rows,
        // so the array needs actions.length + 4 slots.
        String[] sql = new String[actions.length + 4];
        sql[0] = "Insert Into MFJAN Values (1, 240, 400, 0, 0)";
        // A Newland scan of 4006381333931 with target value "shelf 4" and symbology 1 leaves
        // "4006381333931 shelf 4 1" in VAR(1), as the first Newland test checks.
        sql[1] = Projects.control(1, 2, 10, 20, 100, 30, "", "S_(6)");
        sql[2] = Projects.control(2, 5, 10, 60, 100, 30, "Go", "X1;X18");
        sql[3] = "Insert Into MFACT Values (1, 1, 'S_(6)', 4, 'VAR(1);TVAR(0) TVAR(1) TVAR(2)', 1, 1)";
        System.arraycopy(actions, 0, sql, 4, actions.length);
        CMyFormDlg form = Projects.start(Projects.make(sql));
        // The tap runs the X1 actions, and idling the main looper lets any work they posted finish
        // before the form is returned.
        Projects.item(form, 2).getView().performClick();
        ShadowLooper.idleMainLooper();
        return form;
    }

    /**
     * Builds an MFACT row for control 2, writing the order into both trailing columns.
     */
    static String act(String event, int action, String args, int order) {
        return "Insert Into MFACT Values (1, 2, '" + event + "', " + action + ", '" + args + "', " + order + ", " + order + ")";
    }

    /**
     * A null state leaves SCAN_STATE out entirely, which is how the ignore test sends a broadcast
     * without it; the looper is idled so the registered receiver has run before the caller
     * asserts.
     */
    static void newlandScan(String state, String code, int type) {
        Intent scan = new Intent("nlscan.action.SCANNER_RESULT");
        if (state != null) scan.putExtra("SCAN_STATE", state);
        scan.putExtra("SCAN_BARCODE1", code).putExtra("SCAN_BARCODE_TYPE", type);
        RuntimeEnvironment.getApplication().sendBroadcast(scan);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The code goes to the driver as bytes in the default charset, and the returned flag is false
     * whenever the driver does not take the scan.
     */
    static boolean pointMobileScan(String code, int symIndex) {
        return ScanManager.scan(RuntimeEnvironment.getApplication(), code.getBytes(), symIndex);
    }

    @After
    public void stopDrivers() {
        // Both drivers are shared statics, so stopping them here keeps one test's scanner state
        // out of the next.
        CDadosCarregados.pointMobileScanner.release();
        CDadosCarregados.newlandScanner.disconnect();
    }

    @Test
    public void aNewlandBroadcastLandsInTheTargetFieldAndRaisesItsScanEvent() throws Exception {
        ShadowBuild.setManufacturer("Newland");
        CMyFormDlg form = form(act("X1", 120, "2;CTRL(1);VAR(3);VAR(9)", 1), act("X1", 122, "2;1;VAR(8)", 2),
                act("X1", 4, "VAR(3);shelf 4", 0));
        assertEquals("0", form.formVariables[9]);
        // The broadcast carries type 8, which the scan event reports as 1 in the third field of
        // VAR(1).
        newlandScan("ok", "4006381333931", 8);
        assertEquals("4006381333931", Projects.shownText(Projects.item(form, 1)));
        assertEquals("4006381333931 shelf 4 1", form.formVariables[1]);
    }

    @Test
    public void aBroadcastWithoutScanStateIsIgnored() throws Exception {
        ShadowBuild.setManufacturer("Newland");
        CMyFormDlg form = form(act("X1", 120, "2;CTRL(1);;VAR(9)", 1));
        // Neither a broadcast without SCAN_STATE nor one with state "fail" may reach the field;
        // only the "ok" broadcast below is taken.
        newlandScan(null, "lost", 8);
        newlandScan("fail", "lost", 8);
        assertEquals("", Projects.shownText(Projects.item(form, 1)));
        newlandScan("ok", "kept", 99);
        // No target value was given, so the middle field is empty and leaves two spaces, and the
        // unmapped type 99 comes back as -99.
        assertEquals("kept  -99", form.formVariables[1]);
    }

    @Test
    public void newlandOnOtherDevicesAndItsMissingSymbologyListAreErrors() throws Exception {
        // With a manufacturer other than Newland the tap's actions report -908 and -912, and a
        // later broadcast does not reach VAR(1).
        ShadowBuild.setManufacturer("Acme");
        CMyFormDlg form = form(act("X1", 120, "2;CTRL(1);;VAR(9)", 1), act("X1", 124, "2;VAR(6);VAR(7)", 2));
        assertEquals("-908", form.formVariables[9]);
        assertEquals("-912", form.formVariables[7]);
        newlandScan("ok", "lost", 8);
        assertEquals("", form.formVariables[1]);
        // After switching the manufacturer, a second tap runs the same actions again, and the
        // symbology list query now fails with -917 and the message checked below.
        ShadowBuild.setManufacturer("Newland");
        Projects.item(form, 2).getView().performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("-917", form.formVariables[7]);
        assertEquals("Function not supported by this API!", CDadosCarregados.newlandScanner.errorMessage);
    }

    @Test
    public void aPointMobileScanLandsInTheTargetFieldOnceItsTriggerIsOn() throws Exception {
        CMyFormDlg form = form(act("X1", 120, "1;CTRL(1);bin;VAR(9)", 1), act("X18", 122, "1;1;VAR(8)", 1));
        assertEquals("0", form.formVariables[9]);
        // the driver starts with the trigger button off
        assertEquals(false, pointMobileScan("lost", 25));
        // The long press runs the X18 action, after which the driver accepts the scan it refused
        // before.
        Projects.item(form, 2).getView().performLongClick();
        assertTrue(pointMobileScan("012345", 25));
        // The accepted scan is handled through the main looper, so it is idled before the field is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("012345", Projects.shownText(Projects.item(form, 1)));
        assertEquals("012345 bin 1", form.formVariables[1]);
    }

    @Test
    public void readOneScanFromATapGetsAScanMadeAfterTheTap() throws Exception {
        CMyFormDlg form = form(act("X1", 120, "1;CTRL(1);;VAR(9)", 1), act("X1", 123, "1;5000;1;VAR(2);VAR(3);VAR(4)", 2));
        // The scan is retried every 10 ms for up to five seconds until the driver accepts it,
        // since the read action started by the tap may not be waiting yet.
        long end = System.currentTimeMillis() + 5000;
        while (!pointMobileScan("ABC-42", 26) && System.currentTimeMillis() < end) Thread.sleep(10);
        // VAR(4) is awaited because it is the read's result variable; the scan it took leaves the
        // text input empty.
        Projects.idleUntil(() -> !form.formVariables[4].equals(""));
        assertEquals("ABC-42", form.formVariables[2]);
        assertEquals("2", form.formVariables[3]);
        assertEquals("0", form.formVariables[4]);
        assertEquals("", Projects.shownText(Projects.item(form, 1)));
    }

    @Test
    public void readOneScanWithoutAScanTimesOut() throws Exception {
        ShadowBuild.setManufacturer("Newland");
        CMyFormDlg form = form(act("X1", 120, "2;CTRL(1);;VAR(9)", 1), act("X1", 123, "2;50;1;VAR(2);VAR(3);VAR(4)", 2));
        // With a 50 ms wait and no broadcast the read ends with -903 and leaves the data variable
        // empty.
        Projects.idleUntil(() -> !form.formVariables[4].equals(""));
        assertEquals("-903", form.formVariables[4]);
        assertEquals("", form.formVariables[2]);
    }

    @Test
    public void theEnabledSymbologiesAreSetAndReadAsTheAppsCodes() throws Exception {
        CMyFormDlg form = form(act("X1", 120, "1;CTRL(1);;VAR(9)", 1), act("X1", 122, "1;1;VAR(8)", 2),
                act("X1", 125, "1;2, 1;VAR(5)", 3), act("X1", 124, "1;VAR(6);VAR(7)", 4));
        // The list "2, 1" set by the earlier action reads back as "1,2" with a result of 0.
        assertEquals("1,2", form.formVariables[6]);
        assertEquals("0", form.formVariables[7]);
        // After the list was set, the driver refuses a scan with symbology index 3.
        assertEquals(false, pointMobileScan("not read", 3));
    }

    @Test
    public void aStarDeviceOpenedByATapScansIntoTheGlobalTargetUntilStopped() throws Exception {
        // The extra form-level S_(6) row writes only data and target value, and the assertion
        // below shows its value is the one left in VAR(1).
        CMyFormDlg form = form(act("X1", 120, "3;VAR(2);till;VAR(9)", 1), act("X18", 121, "3;VAR(8)", 1),
                "Insert Into MFACT Values (1, -2, 'S_(6)', 4, 'VAR(1);TVAR(0) TVAR(1)', 1, 9)");
        // The device is the shared instance the tap's action opened, and receive hands it data
        // directly.
        StarDevice device = CDadosCarregados.starDevice;
        device.receive("S-77");
        ShadowLooper.idleMainLooper();
        assertEquals("S-77", form.formVariables[2]);
        assertEquals("S-77 till", form.formVariables[1]);
        // The long press runs the X18 action, which reports 0 in VAR(8); data received after it no
        // longer changes VAR(2), which keeps S-77.
        Projects.item(form, 2).getView().performLongClick();
        assertEquals("0", form.formVariables[8]);
        device.receive("S-78");
        ShadowLooper.idleMainLooper();
        assertEquals("S-77", form.formVariables[2]);
    }
}
