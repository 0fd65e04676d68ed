/*
 * Robolectric tests of the billing actions on a one-button form whose tap starts billing, waits,
 * runs the test's actions and finally marks VAR(99). Before each test the static BillingClient
 * state is cleared and a single product, gold, is added. A test that wants a paid purchase calls
 * pay first. Each action writes its results into numbered variables, and vars joins a run of them
 * with bars so one assertion checks them all.
 */
package com.milerel.kclientlibv50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.android.billingclient.api.BillingClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class BillingTest {
    @Before
    public void store() throws Exception {
        // The state is static, so clearing it keeps products and payments from one test out of the
        // next.
        BillingClient.clear();
        BillingClient.addProduct("{\"productId\":\"gold\",\"type\":\"inapp\",\"title\":\"Gold, 100 coins\","
                + "\"description\":\"Coins\",\"price\":\"€1.99\",\"price_amount_micros\":1990000,\"price_currency_code\":\"EUR\"}");
    }

    // Form 1 with button 2, whose tap starts billing, waits for it, runs the actions (number,
    // arguments) in order and then sets VAR(99) to "done".
    static CMyFormDlg tap(Object[][] actions) throws Exception {
        // Four fixed rows plus one per action: form, button, start, wait, then the actions and the
        // closing 'done' row.
        String[] sql = new String[actions.length + 5];
        sql[0] = "Insert Into MFJAN Values (1, 240, 400, 0, 0)";
        sql[1] = Projects.control(2, 5, 10, 60, 100, 30, "OK", "X1");
        // Orders -2 and -1 put the start and the wait ahead of the test's actions, which take
        // their index from 0, and order 99 puts 'done' last.
        sql[2] = "Insert Into MFACT Values (1, 2, 'X1', 160, '1;VAR(90)', -2, 90)";
        sql[3] = "Insert Into MFACT Values (1, 2, 'X1', 161, '3000;VAR(91);VAR(92)', -1, 91)";
        for (int i = 0; i < actions.length; i++)
            sql[i + 4] = "Insert Into MFACT Values (1, 2, 'X1', " + actions[i][0] + ", '" + actions[i][1] + "', " + i + ", " + i + ")";
        sql[actions.length + 4] = "Insert Into MFACT Values (1, 2, 'X1', 4, 'VAR(99);done', 99, 99)";
        CMyFormDlg form = Projects.start(Projects.make(sql));
        Projects.item(form, 2).getView().performClick();
        // the billing jobs wait on a worker for Play's answers on the UI thread
        for (int i = 0; i < 1000 && !"done".equals(form.formVariables[99]); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Fails the test at once if the sequence did not finish within about ten seconds (1000
        // rounds of 10 ms).
        assertEquals("done", form.formVariables[99]);
        // Each test also checks that the start wrote 0 to VAR(90) and the wait wrote 1 to VAR(92).
        assertEquals("0 1", form.formVariables[90] + " " + form.formVariables[92]);
        return form;
    }

    static String vars(CMyFormDlg form, int from, int to) {
        StringBuilder b = new StringBuilder();
        // A bar goes only between entries, so empty entries show as adjacent bars: "a", "" and "c"
        // give a||c.
        for (int i = from; i <= to; i++) b.append(i > from ? "|" : "").append(form.formVariables[i]);
        return b.toString();
    }

    @Test
    public void productDetailsComeBackWithThePriceTheStoreWasGiven() throws Exception {
        // The list silver/gold is split on '/'; silver was never added, so only gold fills VAR(1)
        // to VAR(8).
        CMyFormDlg form = tap(new Object[][] {{162, "/;0;silver/gold;VAR(1);VAR(2);VAR(3);VAR(4);VAR(5);VAR(6);VAR(7);VAR(8)"}});
        // 1990000 micros divided by one million gives the 1.99 in VAR(4).
        assertEquals("gold|Gold, 100 coins|Coins|1.99|€1.99|EUR||0", vars(form, 1, 8));
    }

    @Test
    public void aPurchaseEndsUnpaidAndListsNothing() throws Exception {
        CMyFormDlg form = tap(new Object[][] {{163, "gold;VAR(1);VAR(2);VAR(3);VAR(4);VAR(5)"}, {167, "VAR(6)"},
                {164, ",;0;1;VAR(7);VAR(8);VAR(9);VAR(10);VAR(11)"}, {164, ",;0;2;VAR(12);VAR(13);VAR(14);VAR(15);VAR(16)"}});
        // cancelled, no order
        assertEquals("2|||0|-1|User pressed back or canceled a dialog.", vars(form, 1, 6));
        // Both listings, of type 1 and type 2, come back empty with a count of 0.
        assertEquals("||||0", vars(form, 7, 11));
        assertEquals("||||0", vars(form, 12, 16));
    }

    @Test
    public void aPurchaseTheTestPaysForIsListedAcknowledgedAndConsumed() throws Exception {
        // Marking gold as paid before the tap turns the purchase from the cancelled case into a
        // bought one.
        BillingClient.pay("gold");
        CMyFormDlg form = tap(new Object[][] {{163, "gold;VAR(1);VAR(2);VAR(3);VAR(4);VAR(5)"},
                {164, ",;0;2;VAR(6);VAR(7);VAR(8);VAR(9);VAR(10)"}, {165, "VAR(3);VAR(11)"},
                {164, ",;0;2;VAR(12);VAR(13);VAR(14);VAR(15);VAR(16)"}, {164, ",;0;1;VAR(17);VAR(18);VAR(19);VAR(20);VAR(21)"},
                {163, "gold;VAR(22);;;;VAR(23)"}, {166, "VAR(3);VAR(24)"}, {164, ",;0;1;VAR(25);VAR(26);VAR(27);VAR(28);VAR(29)"}});
        // bought: purchased, with an order and a token
        assertEquals("0|1|0", form.formVariables[1] + "|" + form.formVariables[4] + "|" + form.formVariables[5]);
        assertNotEquals("", form.formVariables[2]);
        assertNotEquals("", form.formVariables[3]);
        // listed as not acknowledged, with its order, token and a time yyyyMMddHHmmss
        assertEquals(form.formVariables[2] + "|" + form.formVariables[3] + "|gold|0",
                vars(form, 6, 8) + "|" + form.formVariables[10]);
        // yyyyMMddHHmmss is 4 + 2 + 2 + 2 + 2 + 2 = 14 characters.
        assertEquals(14, form.formVariables[9].length());
        // acknowledged: then listed as such only
        assertEquals("0|||||0", form.formVariables[11] + "|" + vars(form, 12, 16));
        assertEquals("gold", form.formVariables[19]);
        // owned, so not bought again until consumed
        assertEquals("1|-1", form.formVariables[22] + "|" + form.formVariables[23]);
        assertEquals("0|||||0", form.formVariables[24] + "|" + vars(form, 25, 29));
    }

    @Test
    public void aProductTheStoreLacksIsNotBought() throws Exception {
        CMyFormDlg form = tap(new Object[][] {{163, "silver;VAR(1);VAR(2);VAR(3);VAR(4);VAR(5)"}, {167, "VAR(6)"}});
        // silver is not among the store's products, so the purchase gives -17 with the lookup
        // message.
        assertEquals("0|||0|-17|Unable to retrieve product information from server or product does not exist!", vars(form, 1, 6));
    }

    @Test
    public void afterTheEndTheJobsAskForANewStart() throws Exception {
        // Action 168 runs first with no arguments, so every later call finds billing ended.
        CMyFormDlg form = tap(new Object[][] {{168, ""}, {163, "gold;VAR(1);VAR(2);VAR(3);VAR(4);VAR(5)"}, {167, "VAR(6)"},
                {161, "600;VAR(7);VAR(8)"}});
        // The message holds a CR LF between its two sentences.
        assertEquals("-13|Billing not initialized.\r\nCall Initialize() first!", vars(form, 5, 6));
        // The wait reports the same message in VAR(7) and 0 in VAR(8).
        assertEquals("Billing not initialized.\r\nCall Initialize() first!|0", vars(form, 7, 8));
    }
}
