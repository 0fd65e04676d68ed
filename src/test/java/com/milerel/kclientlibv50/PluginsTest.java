/*
 * Robolectric tests for a plug-in that is loaded at run time and whose callbacks (scans, trigger
 * presses, refreshes, RFID tags, permission checks) reach form variables and controls. Before each
 * test installPlugin registers a plug-in package and clears the static plug-in and handler state.
 * form() builds a project whose button 2 runs the load action followed by any given actions. Each
 * test then calls SamplePlugin's static methods and idles the main looper so that posted work
 * reaches the form. The AppClassLoader shadow replaces the class loader that every ContextImpl
 * reports.
 */
package com.milerel.kclientlibv50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import com.milerel.external.plugin.SamplePlugin;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = PluginsTest.AppClassLoader.class)
public class PluginsTest {
    // On a device the app's class loader is a child of the boot loader that holds the framework.
    // Here the framework and the app's classes are in Robolectric's sandbox loader, so the app's
    // loader is a child of that one (the plug-in loader's parent is the app loader's parent).
    @Implements(className = "android.app.ContextImpl")
    public static class AppClassLoader extends ShadowContextImpl {
        /**
         * The anonymous subclass is needed because ClassLoader's constructor is protected. Its
         * parent is the sandbox loader that loaded this shadow, and being static final, the same
         * instance is returned on every call within a sandbox.
         */
        static final ClassLoader APP = new ClassLoader(AppClassLoader.class.getClassLoader()) {};
        @Implementation protected ClassLoader getClassLoader() { return APP; }
    }

    static final String PLUGIN = "com.milerel.external.plugin.SamplePlugin";

    // The plug-in's package, installed from an apk (the app's resource apk serves as one).
    @Before
    public void installPlugin() {
        // ApplicationInfo's copy constructor gives the plug-in package its own info, so renaming
        // its packageName leaves the app's own info unchanged.
        PackageInfo p = new PackageInfo();
        p.packageName = "com.example.plugin";
        p.applicationInfo = new ApplicationInfo(RuntimeEnvironment.getApplication().getApplicationInfo());
        p.applicationInfo.packageName = p.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
        // Both statics outlive a single test, so they are cleared to stop a loaded plug-in or
        // handler carrying over from an earlier test.
        SamplePlugin.loaded = null;
        CDadosCarregados.eventHandlers.clear();
    }

    // form 1: text input 1 whose scan event S_(6) notes data, symbology and source in VAR(1);
    // a tap on button 2 loads the plug-in (its error into VAR(9)) and runs the given actions
    static CMyFormDlg form(String... sql) throws Exception {
        // Five fixed statements come first and the caller's follow from index 5. The load action
        // has order 0, so it runs before caller actions of order 1 or more.
        String[] all = new String[sql.length + 5];
        all[0] = "Insert Into MFJAN Values (1, 240, 400, 0, 0)";
        all[1] = Projects.control(1, 2, 10, 20, 100, 30, "", "S_(6)");
        all[2] = Projects.control(2, 5, 10, 60, 100, 30, "Go", "X1");
        all[3] = "Insert Into MFACT Values (1, 1, 'S_(6)', 4, 'VAR(1);TVAR(0) TVAR(2) TVAR(5)', 1, 1)";
        // Action 210 takes package;class;error variable, so a failed load writes its error text
        // into VAR(9).
        all[4] = act(1, 2, "X1", 210, "com.example.plugin;" + PLUGIN + ";VAR(9)", 0);
        System.arraycopy(sql, 0, all, 5, sql.length);
        CMyFormDlg form = Projects.start(Projects.make(all));
        Projects.item(form, 2).getView().performClick();
        // Idling runs anything the click posted, so the plug-in is loaded and registered before
        // form() returns.
        ShadowLooper.idleMainLooper();
        return form;
    }

    /**
     * MFACT row for the given form and ordinal; the same order value fills both of the last two
     * columns.
     */
    static String act(int form, int ordinal, String event, int action, String args, int order) {
        return "Insert Into MFACT Values (" + form + ", " + ordinal + ", '" + event + "', " + action + ", '" + args + "', " + order + ", " + order + ")";
    }

    @Test
    public void aBarcodeFromThePluginLandsInTheScanTargetField() throws Exception {
        CMyFormDlg form = form(act(1, 2, "X1", 120, "3;CTRL(1);;VAR(8)", 1));
        // An empty VAR(9) shows the load reported no error, and the next line checks that the
        // loaded instance is among the event handlers.
        assertEquals("", form.formVariables[9]);
        assertTrue(CDadosCarregados.eventHandlers.contains(SamplePlugin.loaded));
        // S_(6) writes TVAR(0), TVAR(2) and TVAR(5) into VAR(1), which here become the data, the
        // symbology 8 and the source "SamplePlugin".
        SamplePlugin.scan("4006381333931", 8);
        ShadowLooper.idleMainLooper();
        assertEquals("4006381333931", Projects.shownText(Projects.item(form, 1)));
        assertEquals("4006381333931 8 SamplePlugin", form.formVariables[1]);
    }

    @Test
    public void aTriggerPressThenReleaseRaisesS9ThenS10() throws Exception {
        // The press sets VAR(2) and the release appends to it, so "pressed released" shows both
        // events arrived, in that order.
        CMyFormDlg form = form(act(1, -2, "S_(9)", 4, "VAR(2);pressed", 1),
                act(1, -2, "S_(10)", 4, "VAR(2);VAR(2) released", 1));
        SamplePlugin.trigger(true);
        ShadowLooper.idleMainLooper();
        assertEquals("pressed", form.formVariables[2]);
        SamplePlugin.trigger(false);
        ShadowLooper.idleMainLooper();
        assertEquals("pressed released", form.formVariables[2]);
    }

    @Test
    public void aRefreshReachesTheFormsWithX27ActionsOnly() throws Exception {
        // Forms 2 and 3 are added to the project. Only forms 1 and 3 get X27 actions. A refresh
        // with two values leaves TVAR(2) empty, which gives "a-b-".
        CMyFormDlg first = form("Insert Into MFJAN Values (2, 240, 400, 0, 0)", "Insert Into MFJAN Values (3, 240, 400, 0, 0)",
                act(1, -2, "X27", 4, "VAR(3);TVAR(0)-TVAR(1)-TVAR(2)", 1), act(3, -2, "X27", 4, "VAR(3);3: TVAR(0)", 1));
        // Opening 3 and then 2 stacks form 2 on top, form 3 beneath it and the first form at the
        // bottom.
        CMyFormDlg third = open(3);
        CMyFormDlg second = open(2);
        // The refresh reaches forms 1 and 3, which have X27 actions; form 2 has none and keeps its
        // empty VAR(3).
        assertTrue(SamplePlugin.refresh("a", "b"));
        ShadowLooper.idleMainLooper();
        assertEquals("a-b-", first.formVariables[3]);
        assertEquals("3: a", third.formVariables[3]);
        assertEquals("", second.formVariables[3]);
        // the top form is of another type: a refresh of the top form reaches none
        assertFalse(CDadosCarregados.externalEvents.NotifyTopForm(new String[] {"c"}));
        // Only form 3, the highest form on the stack with an X27 action, gets "d"; form 1 keeps
        // "a-b-".
        assertTrue(CDadosCarregados.externalEvents.NotifyToppestFormWithEvent(new String[] {"d"}));
        ShadowLooper.idleMainLooper();
        assertEquals("3: d", third.formVariables[3]);
        assertEquals("a-b-", first.formVariables[3]);
    }

    static CMyFormDlg open(int formId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CMyFormDlg.class).putExtra("formId", formId);
        // The formId extra chooses which form the new activity shows; setup() takes it through
        // create, start and resume.
        CMyFormDlg form = Robolectric.buildActivity(CMyFormDlg.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return form;
    }

    @Test
    public void anRfidTagLandsAtThePlacesActionTwoElevenNamed() throws Exception {
        // Action 211 names six places, two of them blank. The tag's values land in VAR(4), VAR(5)
        // and VAR(6), and its text lands in control 1.
        CMyFormDlg form = form(act(1, 2, "X1", 211, "VAR(4);VAR(5);;;VAR(6);CTRL(1)", 1));
        SamplePlugin.tag("E2801160600002", -60, 2, "lot 7");
        ShadowLooper.idleMainLooper();
        assertEquals("E2801160600002 -60 2", form.formVariables[4] + " " + form.formVariables[5] + " " + form.formVariables[6]);
        assertEquals("lot 7", Projects.shownText(Projects.item(form, 1)));
    }

    @Test
    public void aPermissionIsAskedForUntilItIsGranted() throws Exception {
        CMyFormDlg form = form();
        // While the permission is not granted the call returns false and asks the form for it; the
        // request becomes visible after idling.
        assertFalse(SamplePlugin.permission(Manifest.permission.CAMERA));
        ShadowLooper.idleMainLooper();
        assertEquals(Manifest.permission.CAMERA, shadowOf(form).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once the shadow application grants the permission, the same call returns true.
        assertTrue(SamplePlugin.permission(Manifest.permission.CAMERA));
    }

    @Test
    public void aPluginThatCannotBeFoundIsAnErrorAndRegistersNothing() throws Exception {
        // The two extra loads pair an unknown class with the known package, and the known class
        // with an unknown package, putting their errors into VAR(7) and VAR(8).
        CMyFormDlg form = form(act(1, 2, "X1", 210, "com.example.plugin;com.example.Missing;VAR(7)", 1),
                act(1, 2, "X1", 210, "com.example.absent;" + PLUGIN + ";VAR(8)", 2));
        // VAR(7) is passed as the assertion message, so a failure prints the actual error text.
        assertTrue(form.formVariables[7], form.formVariables[7].contains("com.example.Missing"));
        assertEquals("com.example.absent", form.formVariables[8]);
        // The single handler is the one from the form's own order-0 load; neither failed load
        // added one.
        assertEquals(1, CDadosCarregados.eventHandlers.size());
    }
}
