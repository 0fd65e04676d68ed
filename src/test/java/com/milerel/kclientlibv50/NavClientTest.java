/*
 * Runs the navigation actions 170 to 174 from a button and checks what they return. NavApp's
 * static capabilities and settings texts are the JSON that the navigation app answers with.
 * noClient resets them and ActionDialog.navClient before each test, because all three are static
 * and would otherwise carry over between tests. A position test builds a client straight from
 * NavAppClient.Factory.
 */
package com.milerel.kclientlibv50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.nav.NavApp;
import app.nav.NavAppClient;
import app.nav.NavListener;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class NavClientTest {
    @Before
    public void noClient() {
        ActionDialog.navClient = null;
        NavApp.capabilities = "{}";
        NavApp.settings = "{}";
    }

    // Form 1 with button 1, whose tap runs the actions (number, arguments) in order.
    static CMyFormDlg tap(Object[][] actions) throws Exception {
        // Like tap elsewhere, but with button 1, and the looper is not idled after the click.
        String[] sql = new String[actions.length + 2];
        sql[0] = "Insert Into MFJAN Values (1, 240, 400, 0, 0)";
        sql[1] = Projects.control(1, 5, 10, 20, 100, 30, "Go", "X1");
        for (int i = 0; i < actions.length; i++)
            sql[i + 2] = "Insert Into MFACT Values (1, 1, 'X1', " + actions[i][0] + ", '" + actions[i][1] + "', " + i + ", " + i + ")";
        CMyFormDlg form = Projects.start(Projects.make(sql));
        Projects.item(form, 1).getView().performClick();
        return form;
    }

    @Test
    public void aPositionMadeFromALatitudeAndLongitudeReadsThemBackThroughItsProxy() throws Exception {
        // Action 170 creates the client with an empty error in VAR(1); action 171 builds a
        // position and reads its latitude and longitude back into VAR(2) and VAR(3).
        CMyFormDlg form = tap(new Object[][] {{170, "VAR(1)"}, {171, "52.37;4.89;VAR(2);VAR(3)"}});
        assertEquals("", form.formVariables[1]);
        assertEquals("52.37", form.formVariables[2]);
        assertEquals("4.89", form.formVariables[3]);
    }

    @Test
    public void capabilitiesAndSettingsAreWhatTheNavigationAppSendsAndCloseDropsTheClient() throws Exception {
        NavApp.capabilities = "{\"gps\":true}";
        NavApp.settings = "{\"units\":\"km\"}";
        // 172 and 173 read the capabilities and settings, 174 closes the client, and 171 then runs
        // after the close.
        CMyFormDlg form = tap(new Object[][] {{170, "VAR(1)"}, {172, "VAR(2)"}, {173, "VAR(3)"}, {174, "VAR(4)"},
                {171, "1;2;VAR(5);VAR(6)"}});
        assertEquals(true, new JSONObject(form.formVariables[2]).get("gps"));
        assertEquals("km", new JSONObject(form.formVariables[3]).get("units"));
        // close runs the implementation's code, which ends in NullHandler's throw
        assertTrue(form.formVariables[4].startsWith("java.lang.NullPointerException"));
        assertNull(ActionDialog.navClient);
        // With the client gone, 171 writes nothing to VAR(5).
        assertEquals("", form.formVariables[5]);
    }

    @Test
    public void aNavigationAppSendingNoJsonLeavesNoClient() throws Exception {
        // The settings are not JSON, so creating the client fails.
        NavApp.settings = "not json";
        CMyFormDlg form = tap(new Object[][] {{170, "VAR(1)"}, {172, "VAR(2)"}});
        assertTrue(form.formVariables[1].endsWith("Failed creating the NavAppClient - is NavApp installed?"));
        assertNull(ActionDialog.navClient);
        // Without a client, 172 leaves VAR(2) empty.
        assertEquals("", form.formVariables[2]);
    }

    @Test
    public void positionsWithTheSameValuesAreEqualAndOthersAreNot() {
        // The client is built directly with an empty listener, with no form involved.
        NavAppClient client = NavAppClient.Factory.create(RuntimeEnvironment.getApplication(), new NavListener() {});
        assertTrue(client.createPosition(52.37, 4.89).equals(client.createPosition(52.37, 4.89)));
        // The positions differ only in longitude, 4.89 against 4.9.
        assertFalse(client.createPosition(52.37, 4.89).equals(client.createPosition(52.37, 4.9)));
        assertFalse(client.createPosition(52.37, 4.89).equals(null));
    }
}
