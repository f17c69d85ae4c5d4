package au.com.ds.ma.store;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import au.com.ds.app.R;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StarterDatabaseTest {

    @Test
    public void bundledZipHoldsTheStarterDatabase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("notes-sqlite.db");
        file.getParentFile().mkdirs();
        try (ZipInputStream zip = new ZipInputStream(context.getResources().openRawResource(R.raw.notes))) {
            ZipEntry entry = zip.getNextEntry();
            assertEquals("notes-sqlite.db", entry.getName());
            try (OutputStream out = new FileOutputStream(file)) {
                ByteStreams.copy(zip, out);
            }
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            assertEquals("notes.sql", first(db, "select VALUE from PARAM where ID = ?", "GEN_BY"));
            // the three folders under the root -2 that startup validation counts
            assertEquals("-3 INBOX,-1 ROOT,-4 BIN", first(db,
                "select group_concat(ID || ' ' || CLOUD_ID) from (select * from NOTE n where n.PARENT_ID = ? "
                    + "and SOURCE is null order by n.POSITION)", "-2"));
            // the search the app runs: snippet over NOTE_FTS joined on DOCID
            db.execSQL("update NOTE_FTS set ALL_TEXT = ? where DOCID = ?", new Object[] {"home of notes", "-1"});
            assertEquals("<b>home</b> of notes", first(db, "select snippet(NOTE_FTS, '<b>', '</b>', '...', -1, ?) from NOTE_FTS FTS "
                + "inner join NOTE N on N.ID=FTS.DOCID where fts.ALL_TEXT match ? and N.ID = -1 limit 1", "-8", "hom*"));
            assertEquals("0", first(db, "select count(*) from ACTION where STATUS = ?", "2"));
            assertEquals(10, db.getVersion());
        } finally {
            db.close();
        }
    }

    private static String first(SQLiteDatabase db, String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
