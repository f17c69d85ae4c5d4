package au.com.ds.ma.notes.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import au.com.ds.app.R;
import au.com.ds.ma.notes.NoteActionService;
import au.com.ds.ma.store.SqliteNoteStore;
import au.com.ds.oakleaf.model.ActionApplier;
import au.com.ds.oakleaf.model.ActionIdGenerator;
import au.com.ds.oakleaf.model.Note;
import au.com.ds.oakleaf.model.NoteRepository.SortField;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local database: the bundled starter database opened, listed, searched and sorted. */
@RunWith(RobolectricTestRunner.class)
public class SqliteNoteRepositoryTest {
    private final SqliteNoteRepository repo = new SqliteNoteRepository();
    private NoteActionService notes;

    @Before
    public void openStarterDatabase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("notes-sqlite.db");
        file.getParentFile().mkdirs();
        try (ZipInputStream zip = new ZipInputStream(context.getResources().openRawResource(R.raw.notes));
             OutputStream out = new FileOutputStream(file)) {
            zip.getNextEntry();
            ByteStreams.copy(zip, out);
        }
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, "notes-sqlite.db", null, 10) {
            @Override public void onCreate(SQLiteDatabase db) {
            }

            @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        repo.initialize(new SqliteNoteStore(helper, repo));
        notes = new NoteActionService(repo, new ActionIdGenerator(1), new ActionApplier(repo), "android:test");
    }

    @Test
    public void listsSearchesCountsAndSortsTheNotesOfAFolder() {
        assertEquals("-4 Bin, -1 Home, -3 Inbox", describe(repo.queryChildren(-2, null, false, SortField.MANUAL, false, 0)));
        assertEquals("Notes", repo.getNote(-1).getTitle());
        assertEquals("notes.sql", repo.getParam("GEN_BY"));
        assertNull(repo.getParam("LAST_ACTION_ARRIVED"));

        Note banana = notes.createNote("INBOX", "TOP", "Banana", "yellow fruit", false);
        Note apple = notes.createNote("INBOX", banana.getName(), "Apple", "red fruit", false);
        notes.createNote("ROOT", "TOP", "Carrot", "orange root", false);
        assertEquals(7, repo.countNotes());
        assertEquals("Inbox", repo.getNote(apple.getNoteId()).getTitle());

        assertEquals(banana.getNoteId() + " Banana, " + apple.getNoteId() + " Apple",
            describe(repo.queryChildren(-3, null, false, SortField.MANUAL, false, 0)));
        assertEquals(apple.getNoteId() + " Apple, " + banana.getNoteId() + " Banana",
            describe(repo.queryChildren(-3, null, false, SortField.TITLE, false, 0)));
        List<Note> found = repo.searchNotes("FRU", 8, null, false, SortField.TITLE, false, 0);
        assertEquals(apple.getNoteId() + " Apple, " + banana.getNoteId() + " Banana", describe(found));
        assertEquals("Apple red <b>fruit</b>", found.get(0).getColor());
        assertNotNull(repo.getNote(repo.findIdByName(apple.getName())));
    }

    static String describe(List<Note> list) {
        List<String> out = new ArrayList<>();
        for (Note n : list) {
            out.add(n.getNoteId() + " " + n.getContent());
        }
        return String.join(", ", out);
    }
}
