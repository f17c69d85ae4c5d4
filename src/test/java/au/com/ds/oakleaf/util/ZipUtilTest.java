/*
 * Checks ZipUtil on real files: zipFiles stores files from different folders flat by file name,
 * unzipFile restores them into a folder it creates, and an entry whose name leads out of the
 * target folder makes unzipFile throw without writing it.
 */
package au.com.ds.oakleaf.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipsFilesFlatAndUnzipsThem() throws IOException {
        File a = tmp.newFile("a.db");
        Files.write(a.toPath(), new byte[]{1, 2, 3});
        // b sits in a subfolder, yet it is expected at the top of dest below, so entries keep only
        // the file name.
        File b = new File(tmp.newFolder("sub"), "b.txt");
        Files.write(b.toPath(), "text".getBytes("UTF-8"));
        String zip = new File(tmp.getRoot(), "out.zip").getPath();

        new ZipUtil().zipFiles(Arrays.asList(a.getPath(), b.getPath()), zip);
        // dest is not created here; unzipFile makes it.
        File dest = new File(tmp.getRoot(), "dest");
        new ZipUtil().unzipFile(zip, dest.getPath());

        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(dest, "a.db").toPath()));
        assertArrayEquals("text".getBytes("UTF-8"), Files.readAllBytes(new File(dest, "b.txt").toPath()));
    }

    @Test
    public void refusesAnEntryOutsideTheTargetFolder() throws IOException {
        File zip = new File(tmp.getRoot(), "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // This entry name would resolve one level above dest, into the temp root.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write(1);
            out.closeEntry();
        }
        try {
            new ZipUtil().unzipFile(zip.getPath(), new File(tmp.getRoot(), "dest").getPath());
            fail("entry outside the folder was written");
        } catch (IOException expected) {
            // The refusal must come before any bytes are written outside the folder.
            assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
        }
    }
}
