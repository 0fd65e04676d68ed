/*
 * Runs the file and key actions from a form button and checks what they produce: LZMA packing and
 * unpacking, PBKDF2 key derivation, quoted-printable decoding, and backup, restore and copy of the
 * project database. Each test builds a project, then uses tap to add a button whose click runs a
 * list of actions. It reads the outcome from the form's variables, or straight from the SQLite
 * files through rows. temp supplies paths that do not exist yet, so each action must create its
 * own output. Depending on the action, success shows as an empty error text or as "1".
 */
package com.milerel.kclientlibv50;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class FilesAndKeysTest {
    // Form 1 of a project (sql, then the given statements) whose button 2 runs the actions
    // (number, arguments) in order when tapped.
    static CMyFormDlg tap(File project, Object[][] actions) throws Exception {
        // The rows are written into the project file before Projects.start opens it, so the form
        // finds them when it starts.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + project.getPath())) {
            c.createStatement().executeUpdate("Insert Into MFJAN Values (1, 240, 400, 0, 0)");
            // Control 2 has type 5 and the event list X1; it is the button clicked below, and
            // every action row hangs on its X1 event.
            c.createStatement().executeUpdate(Projects.control(2, 5, 10, 60, 100, 30, "OK", "X1"));
            // Each action row takes its array index in the last two columns, which keeps the rows
            // in the order given.
            for (int i = 0; i < actions.length; i++)
                c.createStatement().executeUpdate("Insert Into MFACT Values (1, 2, 'X1', " + actions[i][0] + ", '" + actions[i][1] + "', " + i + ", " + i + ")");
        }
        CMyFormDlg form = Projects.start(project);
        Projects.item(form, 2).getView().performClick();
        // Work that the click posts to the main looper runs here, so every action has finished
        // before the form is returned.
        ShadowLooper.idleMainLooper();
        return form;
    }

    static String temp(String suffix) throws Exception {
        File file = File.createTempFile("files", suffix);
        // createTempFile reserves a unique name; deleting the file at once leaves only the path,
        // so the file appears only if the action under test writes it.
        file.delete();
        return file.getPath();
    }

    /**
     * Turns each row into one string of its column texts, each followed by '|', so (1, 'bolt')
     * becomes "1|bolt|"; equal lists mean the same rows in the same order.
     */
    static List<String> rows(String file, String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file);
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                // JDBC column indexes start at 1, so the loop runs from 1 to the column count.
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.append(rs.getString(i)).append('|');
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void aCompressedFileDecompressesByteForByte() throws Exception {
        byte[] data = new byte[70000];
        // The fixed seed 7 makes the random bytes the same on every run.
        new Random(7).nextBytes(data);
        // The first 27000 bytes are replaced by "abcabcabc" repeated 3000 times (9 × 3000 =
        // 27000), so part of the input is highly repetitive.
        System.arraycopy("abcabcabc".repeat(3000).getBytes(), 0, data, 0, 27000);
        String source = temp(".bin"), packed = temp(".lzma"), unpacked = temp(".bin");
        Files.write(new File(source).toPath(), data);
        CMyFormDlg form = tap(Projects.make(), new Object[][] {{180, source + ";" + packed + ";3;VAR(1)"},
                {181, packed + ";" + unpacked + ";VAR(2)"}});
        // Concatenating the two error texts gives "" only if both actions reported no error.
        assertEquals("", form.formVariables[1] + form.formVariables[2]);
        // A size different from the 70000 input bytes shows the packed file is not a plain copy.
        assertNotEquals(data.length, new File(packed).length());
        assertArrayEquals(data, Files.readAllBytes(new File(unpacked).toPath()));
    }

    @Test
    public void aFileTooShortForLzmaGivesLzmaFilesError() throws Exception {
        String source = temp(".lzma");
        // Only three bytes are written, too few for the unpacking action to read a whole file
        // header.
        Files.write(new File(source).toPath(), new byte[] {93, 0, 0});
        CMyFormDlg form = tap(Projects.make(), new Object[][] {{181, source + ";" + temp(".bin") + ";VAR(1)"}});
        assertEquals("input .lzma file is too short", form.formVariables[1]);
    }

    @Test
    public void theDerivedKeyIsTheJdksPbkdf2AndACountOfZeroIsRefused() throws Exception {
        // The first call derives 384 bits from a non-ASCII password with 1000 iterations into
        // VAR(1), with its error text in VAR(2); the second asks for 0 iterations, with VAR(3) and
        // VAR(4).
        CMyFormDlg form = tap(Projects.make(), new Object[][] {{182, "pässwort;NaCl-salt;1000;384;SHA-256;VAR(1);VAR(2)"},
                {182, "pw;salt;0;128;SHA-1;VAR(3);VAR(4)"}});
        // The reference key comes from the JDK's SunJCE provider with the salt as UTF-8 bytes; 384
        // bits are 48 bytes, so the expected hex text has 96 characters.
        byte[] jdk = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256", "SunJCE").generateSecret(new PBEKeySpec(
                "pässwort".toCharArray(), "NaCl-salt".getBytes(StandardCharsets.UTF_8), 1000, 384)).getEncoded();
        assertEquals(CUtil.bytesToHex(jdk), form.formVariables[1]);
        assertEquals("", form.formVariables[2]);
        assertEquals("", form.formVariables[3]);
        assertEquals("iteration count must be at least 1.", form.formVariables[4]);
    }

    @Test
    public void quotedPrintableTextIsDecodedInItsCharset() throws Exception {
        // "=C3=A9" gives é in UTF-8, the underscores become spaces, and "=\r\n" is a soft line
        // break that joins "au " to "lait".
        CMyFormDlg form = tap(Projects.make(), new Object[][] {{183, "Caf=C3=A9_au_=\r\nlait;UTF-8;1;VAR(1)"}});
        assertEquals("Café au lait", form.formVariables[1]);
    }

    @Test
    public void aBackupOfTheProjectRestoredIntoANewFileHasTheSameRows() throws Exception {
        String backup = temp(".db");
        File first = Projects.make("Create Table ITEMS (ID Integer, NAME Text)", "Insert Into ITEMS Values (1, 'bolt')",
                "Insert Into ITEMS Values (2, 'nut')");
        CMyFormDlg form = tap(first, new Object[][] {{184, backup + ";;1;;VAR(1)"}});
        assertEquals("1", form.formVariables[1]);
        // The restore goes into a second, freshly made project that was tapped with a different
        // action.
        File second = Projects.make();
        form = tap(second, new Object[][] {{185, backup + ";;0;;VAR(1)"}});
        assertEquals("1", form.formVariables[1]);
        // MFACT must match too, even though the second project held action 185 rather than 184, so
        // the restore replaced the project's own tables as well as ITEMS.
        for (String sql : new String[] {"Select * From ITEMS Order By ID", "Select * From MFACT", "Select * From MFPGD"})
            assertEquals(rows(first.getPath(), sql), rows(second.getPath(), sql));
        // This guards against the comparison above passing on two empty tables.
        assertEquals(2, rows(second.getPath(), "Select * From ITEMS").size());
        // a restore from a file that is no database fails and leaves the file where it was
        File text = new File(temp(".db"));
        Files.write(text.toPath(), "not a database".getBytes(StandardCharsets.UTF_8));
        form = tap(Projects.make(), new Object[][] {{185, text.getPath() + ";;0;;VAR(1)"}});
        assertEquals("0", form.formVariables[1]);
        assertTrue(text.exists());
    }

    @Test
    public void aCopyIsRefusedAsItsSourceCannotTakeTheProjectKey() throws Exception {
        String target = temp(".db");
        CMyFormDlg form = tap(Projects.make(), new Object[][] {{186, target + ";;;VAR(1)"}});
        assertEquals("0", form.formVariables[1]);
        // The target holds no tables, whether the refused copy left an empty file or none.
        assertEquals(0, rows(target, "Select name From sqlite_master").size());
    }
}
