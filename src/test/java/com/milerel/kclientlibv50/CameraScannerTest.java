package com.milerel.kclientlibv50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScannerTest {

    @Before
    public void fresh() {
        CDadosCarregados.cortexScanner = null;
    }

    // a tap of button 2 runs the actions ("number, 'arguments'" split by |)
    static CMyFormDlg tapped(String actions) throws Exception {
        String[] rows = actions.split("\\|");
        String[] sql = new String[rows.length + 2];
        sql[0] = "Insert Into MFJAN Values (1, 240, 400, 0, 0)";
        sql[1] = Projects.control(2, 5, 10, 60, 100, 30, "OK", "X1");
        for (int i = 0; i < rows.length; i++)
            sql[i + 2] = "Insert Into MFACT Values (1, 2, 'X1', " + rows[i] + ", " + (i + 1) + ", " + (i + 1) + ")";
        CMyFormDlg form = Projects.start(Projects.make(sql));
        Projects.item(form, 2).getView().performClick();
        ShadowLooper.idleMainLooper();
        return form;
    }

    // a PNG of a QR code of text, made with zxing's encoder
    static String qrPng(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bmp = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++)
                bmp.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void anImageFileDecodesToItsTextInDemoMode() throws Exception {
        String file = qrPng("CAMERA-42");
        CMyFormDlg form = tapped("250, ';;1;1;VAR(9)'|255, '" + file + ";VAR(1);VAR(2);VAR(0)'");
        assertEquals("0", form.formVariables[9]);
        assertEquals("0", form.formVariables[0]);
        assertEquals("CAMERA-42", form.formVariables[1]);
    }

    @Test
    public void aKeyWithoutThePrefixIsRefusedWithItsError() throws Exception {
        CMyFormDlg form = tapped("250, 'ACME-123;abc;1;1;VAR(0)'|261, 'VAR(1)'|255, 'x.png;VAR(2);VAR(3);VAR(4)'");
        assertEquals("-908", form.formVariables[0]);
        assertTrue(form.formVariables[1], form.formVariables[1].startsWith("Invalid license key for Cortex SDK"));
        assertEquals("-912", form.formVariables[4]);
    }

    @Test
    public void withSymbologiesOtherThanQrTheQrImageGivesNoText() throws Exception {
        String file = qrPng("CAMERA-43");
        CMyFormDlg form = tapped("250, ';;1;1;VAR(9)'|256, '1,23;VAR(8)'|257, 'VAR(7);VAR(6)'|255, '" + file + ";VAR(1);VAR(2);VAR(0)'");
        assertEquals("23,1", form.formVariables[7]);
        assertEquals("", form.formVariables[1]);
    }
}
