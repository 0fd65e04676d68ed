package com.milerel.kclientlibv50;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README "Start"): the launcher on a project made from an SQL file, its shown
 * controls printed, the screen saved as a PNG. Not part of the test run; run it with
 * mvn -o -q verify -Dtest=StartCommand [-Dproject.sql=FILE] [-Dscreenshot=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {
    @Test
    public void start() throws Exception {
        // Without -Dproject.sql the bundled sample project is started.
        String sql = System.getProperty("project.sql", "src/main/assets/sample.sql");
        CMyFormDlg form = Projects.start(Projects.make(Projects.read(sql)));
        System.out.println("Project " + sql + ", form " + form.formId);
        // A form with no control list is printed whole through FormStartTest.text instead.
        if (form.controls != null)
            for (int i = 0; i < form.controls.itemCount; i++) {
                FormControl2 item = form.controls.items[i];
                int[] p = Projects.place(item);
                System.out.printf("type %2d  ordinal %3d  text \"%s\"  at %d,%d size %dx%d%n", item.typeCode, item.ordinal,
                        Projects.shownText(item), p[0], p[1], p[2], p[3]);
            }
        else
            System.out.println(FormStartTest.text(form));
        View screen = form.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a width or height of 0, so the decor view must already be
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screenshot", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getPath());
    }
}
