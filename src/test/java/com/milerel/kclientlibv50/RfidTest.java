package com.milerel.kclientlibv50;

import static org.junit.Assert.assertEquals;

import com.nordicid.nurapi.l;
import com.nordicid.nurapi.r;
import com.nordicid.nurapi.t2;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class RfidTest {
    // connect the RFID reader on USB; result at VAR(9)
    static final String CONNECT = "230, '1;1;USB;0;VAR(9)'";
    // tag A's EPC is "AA", tag B's "BB" (one byte a character, as masks are)
    static final t2 A = tag("41410000", "E2000001", 1), B = tag("42420000", "E2000002", 2);

    static t2 tag(String epc, String tid, int antenna) {
        t2 tag = new t2(epc, tid);
        tag.antenna = antenna;
        return tag;
    }

    @Before
    public void fresh() {
        ActionDialog.rfid.disconnect(NurApiReader.ReaderType.BARCODE);
        ActionDialog.rfid.disconnect(NurApiReader.ReaderType.RFID);
        ActionDialog.rfid = new NurApiReader();
        r.field.clear();
        r.unplug("integrated_reader");
        r.plug("USB");
        l.inView = null;
    }

    // a tap of button 2 runs the actions (split by |) until VAR(0) is set; the form's event rows
    static CMyFormDlg started(String actions, String... events) throws Exception {
        String[] rows = actions.split("\\|");
        String[] sql = new String[2 + events.length + rows.length];
        sql[0] = "Insert Into MFJAN Values (1, 240, 400, 0, 0)";
        sql[1] = Projects.control(2, 5, 10, 60, 100, 30, "OK", "X1");
        System.arraycopy(events, 0, sql, 2, events.length);
        for (int i = 0; i < rows.length; i++)
            sql[2 + events.length + i] = "Insert Into MFACT Values (1, 2, 'X1', " + rows[i] + ", " + (i + 1) + ", " + (i + 1) + ")";
        CMyFormDlg form = Projects.start(Projects.make(sql));
        Projects.item(form, 2).getView().performClick();
        waitFor(form, 0);
        return form;
    }

    static void waitFor(CMyFormDlg form, int variable) throws Exception {
        Projects.idleUntil(() -> !form.formVariables[variable].equals(""));
    }

    static String event(String name, int order, String params) {
        return "Insert Into MFACT Values (1, -2, '" + name + "', 4, '" + params + "', 1, " + order + ")";
    }

    @Test
    public void aStreamOverTwoTagsRaisesS12WithBothEpcsAndIsRelaunchedWhenTheReaderStopsIt() throws Exception {
        r.field.add(A);
        r.field.add(B);
        CMyFormDlg form = started(CONNECT + "|235, 'VAR(1);0;0;0;0;0;;0;0;-1;0;0;VAR(2);;;VAR(0)'",
                event("S_(12)", 9, "VAR(20);VAR(20)VAR(1)@VAR(2) "));
        r.streamRound();
        r.streamRound();
        assertEquals("0 0 41410000@1 42420000@2 ", form.formVariables[9] + " " + form.formVariables[0] + " " + form.formVariables[20]);
        r.streamTimeout();
        r.field.add(tag("43430000", "E2000003", 3));
        r.streamRound();
        assertEquals("41410000@1 42420000@2 43430000@3 ", form.formVariables[20]);
    }

    @Test
    public void anInventoryListsTheTagsAndTheirTidsWithDecodeMode12() throws Exception {
        r.field.add(A);
        r.field.add(B);
        CMyFormDlg form = started(CONNECT + "|234, ',;0;0;0;0;0;;0;0;12;0;4;VAR(1);VAR(2);VAR(3);;;VAR(0)'");
        assertEquals("0 2 41410000E2000001,42420000E2000002 1,2", form.formVariables[0] + " " + form.formVariables[2]
                + " " + form.formVariables[1] + " " + form.formVariables[3]);
    }

    @Test
    public void writtenMemoryReadsBackAndAnEpcMaskSelectsTheTag() throws Exception {
        r.field.add(A);
        r.field.add(B);
        CMyFormDlg form = started(CONNECT + "|239, '3;0;HELLO!;;1;-1;BB;0;0;VAR(1)'"
                + "|238, '3;0;6;;1;-1;BB;0;0;0;;0;VAR(2);;VAR(3)'|238, '3;0;6;;1;-1;AA;0;0;0;;0;VAR(4);;VAR(0)'");
        assertEquals("0 0 HELLO!", form.formVariables[1] + " " + form.formVariables[3] + " " + form.formVariables[2]);
        assertEquals("\0\0\0\0\0\0", form.formVariables[4]);
    }

    @Test
    public void anAccessPasswordGuardsThePasswordBank() throws Exception {
        r.field.add(A);
        CMyFormDlg form = started(CONNECT + "|240, ';1234;;0;0;;0;0;VAR(1)'|238, '0;4;4;;0;0;;0;0;0;;0;VAR(2);;VAR(3)'|243, 'VAR(4)'"
                + "|238, '0;4;4;1234;0;0;;0;0;0;;0;VAR(5);;VAR(0)'");
        assertEquals("0 -915 Access denied: the passwords are read with the access password", form.formVariables[1] + " "
                + form.formVariables[3] + " " + form.formVariables[4]);
        assertEquals("0 \0\0\u0004\u00d2", form.formVariables[0] + " " + form.formVariables[5]);
    }

    @Test
    public void aSerialConnectionIsRefusedAndAnUnknownTypeOpensTheIntegratedReader() throws Exception {
        r.plug("integrated_reader");
        CMyFormDlg form = started("230, '1;3;COM1;0;VAR(1)'|243, 'VAR(2)'|230, '1;9;;0;VAR(3)'|237, 'VAR(0)'");
        assertEquals("-910 NUR API connection by serial port not supported on Android. 0 1", form.formVariables[1]
                + " " + form.formVariables[2] + " " + form.formVariables[3] + " " + form.formVariables[0]);
    }

    @Test
    public void theTriggerKeyRaisesS9AndS10AndReadsTheImagersBarcodeIntoTheTarget() throws Exception {
        CMyFormDlg form = started("230, '2;1;USB;0;VAR(9)'|244, 'VAR(7);'|242, '1;VAR(0)'",
                event("S_(9)", 8, "VAR(10);down"), event("S_(10)", 9, "VAR(11);up"));
        l.inView = "4006381333931";
        r.trigger(true);
        r.trigger(false);
        waitFor(form, 7);
        assertEquals("0 down up 4006381333931", form.formVariables[9] + " " + form.formVariables[10] + " "
                + form.formVariables[11] + " " + form.formVariables[7]);
    }
}
