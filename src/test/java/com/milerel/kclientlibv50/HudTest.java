/*
 * Checks the link between a form and a HUD service that Robolectric binds. plugIn registers a
 * HudService of a given size as the service bound for HudConnection.SERVICE, so the test sees each
 * frame in hud.shown. form builds a project where button 2's tap connects, its long press sends
 * the form, and X7 disconnects. unplug disconnects after every test, so a connection cannot carry
 * into the next one. The results are "0" for success and "-1" for failure.
 */
package com.milerel.kclientlibv50;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import app.hud.HudService;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class HudTest {
    // button 2: a tap connects the HUD (images to VAR(5), result VAR(9)), a long press sends the
    // form (result VAR(8)), a double tap (X7, run by the test) disconnects
    static CMyFormDlg form() throws Exception {
        // Action 200's two arguments are joined with CDadosCarregados.tokenSeparator instead of a
        // literal ';'.
        return Projects.start(Projects.make(
                "Insert Into MFJAN Values (1, 240, 400, 0, 0)",
                Projects.control(1, 2, 10, 20, 100, 30, "on the HUD", ""),
                Projects.control(2, 5, 10, 60, 100, 30, "Go", "X1;X18;X7"),
                "Insert Into MFACT Values (1, 2, 'X1', 200, 'VAR(5)" + CDadosCarregados.tokenSeparator + "VAR(9)', 1, 1)",
                "Insert Into MFACT Values (1, 2, 'X18', 201, 'VAR(8)', 1, 2)",
                "Insert Into MFACT Values (1, 2, 'X7', 202, '', 1, 3)"));
    }

    static HudService plugIn(int width, int height) {
        HudService hud = new HudService(width, height);
        // Binding to HudConnection.SERVICE now returns this instance; calling plugIn again
        // replaces it for the next bind.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(HudConnection.SERVICE, hud);
        return hud;
    }

    static void tap(CMyFormDlg form) {
        Projects.item(form, 2).getView().performClick();
        ShadowLooper.idleMainLooper();
    }

    static void send(CMyFormDlg form) {
        Projects.item(form, 2).getView().performLongClick();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void unplug() {
        HudConnection.disconnect();
    }

    @Test
    public void sendingTheFormDeliversAJpegOfTheHudsSize() throws Exception {
        HudService hud = plugIn(428, 240);
        CMyFormDlg form = form();
        tap(form);
        // The tap connected (VAR(9)) before the long press sends the form (VAR(8)).
        assertEquals("0", form.formVariables[9]);
        send(form);
        assertEquals("0", form.formVariables[8]);
        assertEquals(1, hud.shown.size());
        // The frame has the HUD's size, 428 by 240, not the form's 480-wide layout.
        assertEquals(428, hud.shown.get(0).getWidth());
        assertEquals(240, hud.shown.get(0).getHeight());
        // the form is laid out at its own size again
        assertEquals(480, form.controls.layout.getWidth());
    }

    @Test
    public void imagesTheHudSendsBackAreSavedAndTheirPathGoesToTheRowsPlace() throws Exception {
        HudService hud = plugIn(428, 240);
        CMyFormDlg form = form();
        tap(form);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // While connected, deliverJpeg returns true; the bytes are saved unchanged as hud.jpg in
        // the files directory, and the path goes to VAR(5) once the looper idles.
        assertTrue(hud.deliverJpeg(jpeg.toByteArray()));
        ShadowLooper.idleMainLooper();
        File saved = new File(form.getFilesDir(), "hud.jpg");
        assertEquals(saved.getPath(), form.formVariables[5]);
        assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(saved.toPath()));
        // an uncompressed image is saved as a JPEG of its size
        form.formVariables[5] = "";
        assertTrue(hud.deliverImage(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
        assertEquals(saved.getPath(), form.formVariables[5]);
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(30, image.getWidth());
        assertEquals(20, image.getHeight());
    }

    @Test
    public void aHudOfAnotherSizeResizesTheFramesOnReconnect() throws Exception {
        HudService first = plugIn(428, 240);
        CMyFormDlg form = form();
        tap(form);
        send(form);
        // The second tap binds to this new instance, and the frame that follows is sized 320 by
        // 200.
        HudService second = plugIn(320, 200);
        tap(form);
        send(form);
        // The first HUD got only the frame sent before the reconnect.
        assertEquals(1, first.shown.size());
        assertEquals(320, second.shown.get(0).getWidth());
        assertEquals(200, second.shown.get(0).getHeight());
    }

    @Test
    public void withoutAHudServiceNothingConnectsAndTheFormIsNotSent() throws Exception {
        // Binding now fails, so connecting gives -1 and a send without a connection gives -1 too.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(HudConnection.SERVICE);
        CMyFormDlg form = form();
        tap(form);
        assertEquals("-1", form.formVariables[9]);
        send(form);
        assertEquals("-1", form.formVariables[8]);
    }

    @Test
    public void afterDisconnectingTheHudGetsNoFramesAndItsImagesNoLongerReachTheForm() throws Exception {
        HudService hud = plugIn(428, 240);
        CMyFormDlg form = form();
        tap(form);
        // The X7 event is run straight through an ActionDialog on the form's uiHandler, because
        // the test does not simulate a double tap.
        new ActionDialog(form.uiHandler, form).runEvent(1, 2, "X7");
        send(form);
        assertEquals("-1", form.formVariables[8]);
        assertEquals(0, hud.shown.size());
        // After disconnecting, deliverJpeg returns false and the image never reaches the form.
        assertFalse(hud.deliverJpeg(new byte[] {(byte) 0xFF, (byte) 0xD8}));
        ShadowLooper.idleMainLooper();
        assertEquals("", form.formVariables[5]);
    }
}
