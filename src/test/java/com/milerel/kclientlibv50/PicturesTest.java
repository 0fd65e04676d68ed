/*
 * Robolectric tests for picture controls and the signature pad on a form of 240 x 400 design units
 * shown on a 480 x 800 screen, so each design unit is two pixels. Each test writes a project
 * database with Projects.make, starts the launcher on it with Projects.start, then drives clicks
 * or touch events and reads pixels from the bitmap a control shows or the pad holds. Action
 * results are read back by evaluating GVAR(1) through CalculaExpressaoStr. Native graphics mode
 * makes decoded PNGs and drawn strokes produce real pixels that the tests can read.
 */
package com.milerel.kclientlibv50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {
    /**
     * Writes a 40 x 40 opaque red PNG into the given file. PNG ignores the quality of 100. The
     * same file is returned so the call can wrap createTempFile or new File.
     */
    static File redPng(File png) throws Exception {
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /**
     * The picture is read from the image view's background, not its source, and the cast assumes
     * the current drawable is a BitmapDrawable, so any other drawable fails the test with a
     * ClassCastException.
     */
    static Bitmap shown(PictureItem picture) {
        return ((BitmapDrawable) picture.imageView.getBackground().getCurrent()).getBitmap();
    }

    @Test
    public void aPictureInFitModeShowsThePngLetterboxedAndItsTapRaisesX1() throws Exception {
        File png = redPng(File.createTempFile("red", ".png"));
        // Control 1 of type 11 sits at (10, 20) and is 100 x 50 with event X1; the path is quoted
        // as an SQL string. The MFACT row binds X1 of control 1 to action 4, whose target and
        // value are joined by tokenSeparator.
        File project = Projects.make(
                "Insert Into MFJAN Values (1, 240, 400, 0, 0)",
                Projects.control(1, 11, 10, 20, 100, 50, "", "X1", "PGDIMD", "3", "PGDLEP", "'" + png.getPath() + "'",
                        "PGDBCR", "'255'"),
                "Insert Into MFACT Values (1, 1, 'X1', 4, 'GVAR(1)" + CDadosCarregados.tokenSeparator + "tapped', 1, 1)");
        CMyFormDlg form = Projects.start(project);
        PictureItem picture = (PictureItem) Projects.item(form, 1);
        Bitmap shown = shown(picture);
        // 100 x 50 design units are 200 x 100 pixels: the square is 100 x 100 in the middle, blue beside it
        assertEquals(200, shown.getWidth());
        // The centre pixel (100, 50) of the 200 x 100 bitmap falls inside the square, which spans
        // x 50 to 149; x 20 in the next line lies left of it.
        assertEquals(Color.RED, shown.getPixel(100, 50));
        assertEquals(Color.BLUE, shown.getPixel(20, 50));
        // performClick runs the click handler synchronously, so the action has run by the next
        // line without idling the looper.
        picture.imageView.performClick();
        assertEquals("tapped", form.CalculaExpressaoStr("GVAR(1)", null));
    }

    @Test
    public void aPressedImageThatIsMissingLeavesThePictureShown() throws Exception {
        File png = redPng(File.createTempFile("red", ".png"));
        // PGDIM2 names a file beside the PNG that does not exist; the red centre pixel shows the
        // first image is still displayed.
        CMyFormDlg form = Projects.start(Projects.make("Insert Into MFJAN Values (1, 240, 400, 0, 0)",
                Projects.control(1, 11, 10, 20, 100, 50, "", "", "PGDIMD", "3", "PGDLEP", "'" + png.getPath() + "'",
                        "PGDBDE", "3", "PGDIM2", "'" + png.getParent() + "/missing.png'")));
        assertEquals(Color.RED, shown((PictureItem) Projects.item(form, 1)).getPixel(100, 50));
    }

    @Test
    public void aStrokeOnTheSignaturePadChangesItsBitmapRaisesX10ThenX12AndAButtonClearsIt() throws Exception {
        String sep = CDadosCarregados.tokenSeparator;
        // X10 and X12 are joined by tokenSeparator. The X12 action appends to GVAR(1), so the
        // final "10 12" proves X10 ran before X12. Button 2 (type 5, "Clear") runs action 82 on
        // CTRL(1).
        File project = Projects.make(
                "Insert Into MFJAN Values (1, 240, 400, 0, 0)",
                Projects.control(1, 7, 10, 20, 200, 100, "", "X10" + sep + "X12", "PGDBCR", "'255255255'"),
                Projects.control(2, 5, 10, 200, 100, 30, "Clear", "X1"),
                "Insert Into MFACT Values (1, 1, 'X10', 4, 'GVAR(1)" + sep + "10', 1, 1)",
                "Insert Into MFACT Values (1, 1, 'X12', 4, 'GVAR(1)" + sep + "GVAR(1) 12', 1, 2)",
                "Insert Into MFACT Values (1, 2, 'X1', 82, 'CTRL(1)', 1, 3)");
        CMyFormDlg form = Projects.start(project);
        // For type 7 the item is a LabelControl, and its pad field holds the SignatureView that
        // owns the bitmap.
        SignatureView pad = ((LabelControl) Projects.item(form, 1)).pad;
        // The untouched pad is white at the point the stroke will cross, so the later change can
        // only come from drawing.
        assertEquals(Color.WHITE, pad.bitmap.getPixel(100, 50));
        long t = SystemClock.uptimeMillis();
        // The stroke runs along y 50 from x 20 to x 180 and passes x 100. All four events share
        // downTime t, with event times 10 ms apart.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 50, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 50, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 180, 50, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 180, 50, 0));
        assertEquals("10 12", form.CalculaExpressaoStr("GVAR(1)", null));
        assertNotEquals(Color.WHITE, pad.bitmap.getPixel(100, 50));
        // Drawing leaves pendingRedraw set; the clear by button 2 below resets it along with the
        // bitmap.
        assertTrue(pad.pendingRedraw);
        Projects.item(form, 2).getView().performClick();
        assertEquals(Color.WHITE, pad.bitmap.getPixel(100, 50));
        assertFalse(pad.pendingRedraw);
    }

    @Test
    public void aBareNameIsFoundInTheBaseFolderAndFillsThePicture() throws Exception {
        // The control names only "red.png" and PGDPTH gives the folder, so the file can only be
        // found by resolving the bare name against that folder.
        File folder = Files.createTempDirectory("pictures").toFile();
        redPng(new File(folder, "red.png"));
        CMyFormDlg form = Projects.start(Projects.make(
                "Insert Into MFJAN Values (1, 240, 400, 0, 0)",
                Projects.control(1, 11, 10, 20, 100, 50, "", "", "PGDIMD", "2", "PGDLEP", "'red.png'",
                        "PGDPTH", "'" + folder.getPath() + "'")));
        // fill mode stretches the square over the whole 200 x 100 pixels
        Bitmap shown = shown((PictureItem) Projects.item(form, 1));
        // With PGDIMD 2 the corner pixel (0, 0) is red, whereas the letterboxed mode of the first
        // test leaves the area left of x 50 outside the square.
        assertEquals(Color.RED, shown.getPixel(0, 0));
    }

    @Test
    public void aPadThatIsNotEditableRaisesItsEventsButDrawsNothing() throws Exception {
        String sep = CDadosCarregados.tokenSeparator;
        // PGDEDT 0 replaces the default of 1 that Projects.control sets.
        CMyFormDlg form = Projects.start(Projects.make(
                "Insert Into MFJAN Values (1, 240, 400, 0, 0)",
                Projects.control(1, 7, 10, 20, 200, 100, "", "X10", "PGDBCR", "'255255255'", "PGDEDT", "0"),
                "Insert Into MFACT Values (1, 1, 'X10', 4, 'GVAR(1)" + sep + "down', 1, 1)"));
        SignatureView pad = ((LabelControl) Projects.item(form, 1)).pad;
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 50, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 180, 50, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 180, 50, 0));
        // The X10 action still ran on the touch, yet the bitmap stays white and no redraw is
        // pending.
        assertEquals("down", form.CalculaExpressaoStr("GVAR(1)", null));
        assertEquals(Color.WHITE, pad.bitmap.getPixel(100, 50));
        assertFalse(pad.pendingRedraw);
    }
}
