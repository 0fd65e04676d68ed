package com.milerel.kclientlibv50;

import android.content.Intent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test support: a project database made from schema.sql plus SQL, and the launcher started on it. */
public final class Projects {
    private Projects() {}

    /** A project file made from the app's schema and the given statements. */
    public static File make(String... sql) throws Exception {
        File file = File.createTempFile("project", ".db");
        // Only the unique name is kept. SQLite creates a fresh file when it connects.
        file.delete();
        // each Robolectric sandbox (another graphics mode or SDK) loads its own driver class, which
        // DriverManager only finds once it is loaded there
        Class.forName("org.sqlite.JDBC");
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
             Statement s = c.createStatement()) {
            // The schema runs first. The caller's statements are joined with ";\n" so they split
            // the same way the schema does.
            for (String script : new String[] {read("src/main/assets/schema.sql"), String.join(";\n", sql)})
                for (String statement : script.replaceAll("(?m)^--.*$", "").split(";\\s*\n"))
                    if (!statement.trim().isEmpty())
                        s.executeUpdate(statement);
        }
        return file;
    }

    public static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    /** An MFPGD row of form 1's root page: ordinal, type, place, text, events, then column, value pairs (they may override). */
    public static String control(int ordinal, int type, int x, int y, int w, int h, String text, String events, String... more) {
        Map<String, String> row = new LinkedHashMap<>();
        // Text and events are quoted here, while values passed in `more` must carry their own
        // quotes.
        String[] defaults = {"PGDIDJ", "1", "PGDPID", "0", "PGDSEC", "0", "PGDIDC", "" + ordinal, "PGDTIP", "" + type,
                "PGDXPS", "" + x, "PGDYPS", "" + y, "PGDWDT", "" + w, "PGDHGT", "" + h, "PGDHDD", "1", "PGDEDT", "1",
                "PGDFOR", "" + ordinal, "PGDTXT", "'" + text + "'", "PGDEVN", "'" + events + "'", "PGDFNS", "10",
                "PGDFNC", "'000000000'", "PGDBCR", "'-2'"};
        for (String[] pairs : new String[][] {defaults, more})
            for (int i = 0; i + 1 < pairs.length; i += 2) row.put(pairs[i], pairs[i + 1]);
        return "Insert Into MFPGD (" + String.join(", ", row.keySet()) + ") Values (" + String.join(", ", row.values()) + ")";
    }

    /** Starts the launcher on a project file (null: no project named), with form 1 at 480 x 800 design units. */
    public static CMyFormDlg start(File project) {
        // The database and form references are static and survive an earlier test. Clearing them
        // makes the launcher open this project.
        if (CDadosCarregados.database != null) CDadosCarregados.database.close();
        CDadosCarregados.database = null;
        CDadosCarregados.firstForm = null;
        CDadosCarregados.topForm = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CMyFormDlg.class);
        if (project != null) intent.putExtra("project", project.getPath());
        CMyFormDlg form = Robolectric.buildActivity(CMyFormDlg.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return form;
    }

    /** Runs the UI thread until done holds (a job on a worker has ended), for at most 10 s. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        // 1000 rounds of about 10 ms bound the wait near 10 s. If done never holds, it returns
        // without failing.
        for (int n = 0; n < 1000 && !done.call(); n++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // A last drain runs work posted as the job ended.
        ShadowLooper.idleMainLooper();
    }

    /** The control with this ordinal on the form's root page. */
    public static FormControl2 item(CMyFormDlg form, int ordinal) {
        for (int i = 0; i < form.controls.itemCount; i++)
            if (form.controls.items[i].ordinal == ordinal) return form.controls.items[i];
        // A missing ordinal fails the test here, not later with a null.
        throw new AssertionError("no control " + ordinal);
    }

    /** What a control shows: its view's text, if it has one. */
    public static String shownText(FormControl2 item) {
        View view = item.getView();
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    /** Where a control's view is placed on its page, as x, y, width, height. */
    public static int[] place(FormControl2 item) {
        AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) item.getView().getLayoutParams();
        return new int[] {p.x, p.y, p.width, p.height};
    }
}
