/*
 * Robolectric tests of the beacon actions on a generated one-button form. Each test builds the
 * form from SQL rows with started, and the tap runs the start and region actions. It then pushes
 * raw advertisement bytes through the f_2 object from f_2.z(form) with transmit, leave and scan
 * calls. Results come back only through form variables: rows on form-level S_ events append text
 * to a variable each time they run, so the assertions compare accumulated strings. The @Before
 * method resets the static scanner and the shadow Bluetooth state, so no test depends on what an
 * earlier one left behind.
 */
package com.milerel.kclientlibv50;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import java.time.Duration;
import org.altbeacon.beacon.f_2;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class BeaconsTest {
    // an iBeacon (UUID, major 1, minor 2, 1 m power -59), an Eddystone UID frame (namespace, instance,
    // 0 m power -20) with its TLM frame (battery 3000 mV, -1.5 C, 1000 frames, uptime 5000) and an
    // Eddystone URL frame (https://example.com)
    static final String IBEACON = "0201061aff4c0002152f234454cf6d4a0fadf2f4911ba9ffa60001" + "0002c5";
    static final String UID = "0303aafe1516aafe00ec00112233445566778899aabbccddeeff";
    static final String TLM = "1116aafe20000bb8fe80000003e800001388";
    static final String URL = "0e16aafe10ec036578616d706c6507";
    // places of the beacon fields: region id VAR(1) ... telemetry VAR(12); region VAR(13); result VAR(0)
    static final String START = "2;1000;0;VAR(13);VAR(1);VAR(2);VAR(3);VAR(4);VAR(5);VAR(6);VAR(7);VAR(8);VAR(9);VAR(10);VAR(11);VAR(12);VAR(0)";

    @Before
    public void fresh() {
        // The scanner lives in a static field, so without this reset a scanner started by one test
        // would still exist in the next, and the 'not initialized' case could not be reached.
        CDadosCarregados.beaconScanner = null;
        // Bluetooth is switched on for every test; the last test turns it off itself to reach the
        // disabled case.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    static byte[] bytes(String hex) {
        // Two hex digits make one byte, and an odd trailing digit is ignored because the length is
        // halved with integer division.
        byte[] b = new byte[hex.length() / 2];
        // parseInt gives 0 to 255 and the cast wraps the upper half, so "ff" becomes 255 and then
        // -1.
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    // a tap of button 2 runs the actions ("number, 'arguments'" split by |), until VAR(0) is set;
    // the form's own event rows after
    static CMyFormDlg started(String actions, String... events) throws Exception {
        // The form row and its button row come first, then the caller's event rows; append adds
        // the action rows afterwards.
        String[] sql = new String[events.length + 2];
        sql[0] = "Insert Into MFJAN Values (1, 240, 400, 0, 0)";
        sql[1] = Projects.control(2, 5, 10, 60, 100, 30, "OK", "X1");
        System.arraycopy(events, 0, sql, 2, events.length);
        // START holds no bar, so swapping it for the full argument list cannot add rows when
        // append splits on bars.
        sql = append(sql, actions.replace("START", START));
        CMyFormDlg form = Projects.start(Projects.make(sql));
        Projects.item(form, 2).getView().performClick();
        // Waits up to 500 rounds of 10 ms, about five seconds, for VAR(0) to get a value, running
        // the main looper each round; if it never does, the form is returned anyway and the test's
        // assertions report the failure.
        for (int n = 0; n < 500 && form.formVariables[0].equals(""); n++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One more idle runs whatever the last round posted before the caller reads variables.
        ShadowLooper.idleMainLooper();
        return form;
    }

    static String[] append(String[] sql, String actions) {
        // Rows are split on the bar, so an argument can never contain one.
        String[] rows = actions.split("\\|");
        String[] all = java.util.Arrays.copyOf(sql, sql.length + rows.length);
        for (int i = 0; i < rows.length; i++)
            all[sql.length + i] = "Insert Into MFACT Values (1, 2, 'X1', " + rows[i] + ", " + (i + 1) + ", " + (i + 1) + ")";
        return all;
    }

    /**
     * Action 4 gives VAR(20) its own value followed by one beacon's fields and a '#', so each
     * raising of S_(20) adds one line and the variable collects every beacon of a scan.
     */
    static final String EACH_BEACON = "Insert Into MFACT Values (1, -2, 'S_(20)', 4, "
            + "'VAR(20);VAR(20)VAR(1) VAR(2) VAR(3) VAR(4) VAR(5) VAR(6) VAR(7) VAR(8) VAR(9) VAR(10) [VAR(11)] [VAR(12)]#', 1, 9)";

    @Test
    public void twoBeaconsInRangeRaiseS20WithTheirIdentifiersAndDistanceFields() throws Exception {
        CMyFormDlg form = started("190, 'START'|192, 'all;1;;;;VAR(14)'", EACH_BEACON);
        f_2 radio = f_2.z(form);
        radio.transmit("AA:00:00:00:00:01", -60, bytes(IBEACON));
        radio.transmit("BB:00:00:00:00:02", -80, bytes(UID));
        radio.transmit("BB:00:00:00:00:02", -80, bytes(TLM));
        radio.scan();
        // Clearing VAR(20) here leaves only the lines of the second scan, which still lists the BB
        // beacon although it was not sent again.
        form.formVariables[20] = "";
        radio.transmit("AA:00:00:00:00:01", -70, bytes(IBEACON));
        // This scan produces the asserted lines: AA, heard at -60 then -70, averages -65.000,
        // while BB, heard once at -80, averages -80.000 and gets 3.319 from both the average and
        // the last RSSI.
        radio.scan();
        // Both the start result in VAR(0) and the result the region action wrote to VAR(14) are 0.
        assertEquals("0 0", form.formVariables[0] + " " + form.formVariables[14]);
        // tx power, RSSI, distance from the average RSSI, the average, distance from the last RSSI
        assertEquals("all 2f234454-cf6d-4a0f-adf2-f4911ba9ffa6 1 2 AA:00:00:00:00:01 -59 -70 1.37488 -65.000 1.930 [] []#"
                + "all 00112233445566778899 aabbccddeeff  BB:00:00:00:00:02 -61 -80 3.31916 -80.000 3.319 [] [0;3000;-1.500;1000;5000]#",
                form.formVariables[20]);
    }

    @Test
    public void aMonitoredRegionEnteredThenLeftRaisesS18ThenS19() throws Exception {
        // The region 'home' names the UUID and major 1; S_(18) and S_(19) append 'in:' or 'out:'
        // and the region name from VAR(13) to VAR(15), so the text shows the order of the events.
        CMyFormDlg form = started("190, 'START'|193, 'home;1;2f234454-cf6d-4a0f-adf2-f4911ba9ffa6;1;;VAR(14)'",
                "Insert Into MFACT Values (1, -2, 'S_(18)', 4, 'VAR(15);VAR(15)in:VAR(13) ', 1, 9)",
                "Insert Into MFACT Values (1, -2, 'S_(19)', 4, 'VAR(15);VAR(15)out:VAR(13) ', 1, 10)");
        f_2 radio = f_2.z(form);
        // major 1 only: another major is not in the region
        radio.transmit("CC:00:00:00:00:03", -60, bytes(IBEACON.replace("0001" + "0002c5", "0007" + "0002c5")));
        radio.scan();
        // Nothing has entered the region yet, so no S_(18) text is there.
        assertEquals("", form.formVariables[15]);
        radio.transmit("AA:00:00:00:00:01", -60, bytes(IBEACON));
        radio.scan();
        // After the beacon is taken away, the following scan still holds the region entered, so
        // VAR(15) gets no 'out:' yet.
        radio.leave("AA:00:00:00:00:01");
        radio.scan();
        assertEquals("in:home ", form.formVariables[15]);
        // the scan period (1000 ms) is the time a region stays entered after its last beacon
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        radio.scan();
        assertEquals("0 in:home out:home ", form.formVariables[14] + " " + form.formVariables[15]);
    }

    @Test
    public void aNewUrlFrameIsHeldBackWithoutDroppingTheBeaconsAfterItAndLendsItsUrlToItsAddress() throws Exception {
        CMyFormDlg form = started("190, 'START'|192, 'all;1;;;;VAR(14)'", EACH_BEACON);
        f_2 radio = f_2.z(form);
        // The URL frame comes first, ahead of the AA iBeacon and the BB UID frame.
        radio.transmit("BB:00:00:00:00:02", -80, bytes(URL));
        radio.transmit("AA:00:00:00:00:01", -60, bytes(IBEACON));
        radio.transmit("BB:00:00:00:00:02", -80, bytes(UID));
        radio.scan();
        String[] lines = form.formVariables[20].split("#");
        // Only two lines: the URL frame makes no line of its own, and the AA line after it is
        // kept.
        assertEquals(2, lines.length);
        // Field 4 is the address and field 10 the bracketed VAR(11) slot; the UID line's empty
        // third identifier leaves two spaces, so split yields an empty element at index 3 and the
        // address stays at index 4.
        assertEquals("AA:00:00:00:00:01 []", lines[0].split(" ")[4] + " " + lines[0].split(" ")[10]);
        assertEquals("BB:00:00:00:00:02 [https://example.com]", lines[1].split(" ")[4] + " " + lines[1].split(" ")[10]);
    }

    @Test
    public void regionsNeedAStartedScannerAndAStartNeedsBluetoothOn() throws Exception {
        // Without action 190 first, action 192 writes -13 to VAR(0), and action 196 puts the
        // message into VAR(16).
        CMyFormDlg form = started("192, 'all;1;;;;VAR(0)'|196, 'VAR(16)'");
        assertEquals("-13 Beacon scanner not initialized!", form.formVariables[0] + " " + form.formVariables[16]);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With Bluetooth off, the start itself fails with -13 and its own message.
        form = started("190, 'START'|196, 'VAR(16)'");
        assertEquals("-13 BLuetooth is not enabled!", form.formVariables[0] + " " + form.formVariables[16]);
    }
}
