/*
 * Opens the bundled starter database the way a first start does, then checks reads, writes,
 * settings and rejection against it. The @Before order matters: createLocalInitialDb must put the
 * starter file in place before initDatabase opens it. The starter rows have fixed negative ids: -3
 * is INBOX, -4 is BIN, -1002 carries a favorite extra and -1003 is titled "Search results". Notes
 * added through NoteActionService then show manual versus title ordering, full-text search with
 * highlighted snippets, and the sync-needed flag turning off. Editor calls go through withEditor,
 * which rolls back and rethrows when the lambda fails.
 */
package au.com.ds.ma.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import au.com.ds.ma.CloudFixture;
import au.com.ds.ma.notes.NoteActionService;
import au.com.ds.oakleaf.model.ActionApplier;
import au.com.ds.oakleaf.model.ActionIdGenerator;
import au.com.ds.oakleaf.model.Note;
import au.com.ds.oakleaf.model.ExtraItem;
import au.com.ds.oakleaf.model.NoteItemUtils;
import au.com.ds.oakleaf.model.NoteRepository.SortField;
import au.com.ds.oakleaf.model.impl.NoteEntityImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bundled starter database opened through NotesDataStore, as a first start does. */
@RunWith(RobolectricTestRunner.class)
public class NotesDataStoreTest {
    private CloudFixture app;
    private NotesDataStore store;

    @Before
    public void openStarterDatabase() throws Exception {
        app = new CloudFixture();
        app.get(CloudRepository.class).createLocalInitialDb();
        store = app.get(NotesDataStore.class);
        store.initDatabase(app.activity);
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void listsSearchesCountsAndSortsTheNotesOfTheStarterDatabase() {
        assertEquals("notes.sql", store.getGeneratedBy());
        // Type -2 lists three starter rows.
        assertEquals(3, store.queryNotesByType(-2, null, false, SortField.MANUAL, false, 0).size());
        assertEquals("BIN", store.getNote(-4).getName());
        assertEquals(-3, (int) store.findIdByName("INBOX"));
        assertTrue(NoteItemUtils.containsType(store.getNote(-1002).getExtras(), ExtraItem.ExtraType.favorite));
        assertEquals("Search results", store.getNote(-1003).getTitle());
        // only the starter rows: nothing to upload yet
        assertTrue(store.isSyncNeeded());

        NoteActionService notes = new NoteActionService(store, new ActionIdGenerator(1), new ActionApplier(store), "android:test");
        Note banana = notes.createNote("INBOX", "TOP", "Banana", "yellow fruit", false);
        // Passing Banana's name as the previous item places Apple after Banana, which is why
        // manual order reads Banana, Apple while title order reads Apple, Banana.
        Note apple = notes.createNote("INBOX", banana.getName(), "Apple", "red fruit", false);
        notes.createNote("ROOT", "TOP", "Carrot", "orange root", false);
        // The breadcrumb of a note directly in the inbox is just the inbox title.
        assertEquals("Inbox", store.getNote(apple.getNoteId()).getBreadCrumbs());
        assertEquals("Banana, Apple", titles(store.queryNotesByType(-3, null, false, SortField.MANUAL, false, 0)));
        assertEquals("Apple, Banana", titles(store.queryNotesByType(-3, null, false, SortField.TITLE, false, 0)));
        // queryNotes spans every parent, so Carrot under ROOT joins the inbox notes.
        assertEquals("Apple, Banana, Carrot", titles(store.queryNotes(null, false, SortField.TITLE, false, 0)));
        // Upper-case "FRU" still finds both fruits, so matching ignores case; the snippet wraps
        // the matched word in <b> tags.
        List<Note> found = store.queryNotesBySearch("FRU", 8, null, false, SortField.TITLE, false, 0);
        assertEquals("Apple, Banana", titles(found));
        assertEquals("Apple red <b>fruit</b>", found.get(0).getSearchSnippet());
        assertFalse(store.isSyncNeeded());
    }

    /**
     * Joins titles in list order with ", "; an empty list gives an empty string.
     */
    private static String titles(List<Note> notes) {
        List<String> out = new ArrayList<>();
        for (Note n : notes) {
            out.add(n.getTitle());
        }
        return String.join(", ", out);
    }

    @Test
    public void aMissingSettingGivesItsDefault() {
        assertNull(store.getSetting("LAST_ACTION_ARRIVED"));
        assertEquals("0", store.getSettingOrDefault("LAST_ACTION_ARRIVED", "0"));
        // SyncPreferences reads the same missing record as 0.
        assertEquals(0, app.get(SyncPreferences.class).getLastActionArrived());
    }

    @Test
    public void notesWithoutIdsGetTheirOwnAnOrphanIsDeletedAndAFailedEditReachesItsCaller() {
        for (String name : new String[] {"first", "second"}) {
            // Both notes are built with id 0, yet each is found under its own name afterwards, so
            // saving gives each one a distinct id.
            Note note = new NoteEntityImpl(0, name, -3, 0, null, name, null, new Date(), new Date(), null, false);
            store.withEditor(writer -> writer.saveNote(note));
            assertEquals(name, store.getNote(store.findIdByName(name)).getTitle());
        }
        // Parent 4242 has no note in the starter database.
        Note orphan = new NoteEntityImpl(null, "orphan", 4242, 0, null, "Orphan", null, new Date(), new Date(), null, false);
        store.withEditor(writer -> writer.saveNote(orphan));
        // The true flag is passed to this delete of a note whose parent does not exist; the lookup
        // that follows must then find nothing.
        store.withEditor(writer -> writer.deleteNote(orphan.getNoteId(), true));
        assertNull(store.getNote(orphan.getNoteId()));

        IllegalStateException failure = new IllegalStateException("disk full");
        try {
            // The record written before the throw must not survive: withEditor rethrows the same
            // exception instance and leaves LAST_ACTION_ARRIVED unset.
            store.withEditor(writer -> {
                writer.setRecord("LAST_ACTION_ARRIVED", "7");
                throw failure;
            });
            fail();
        } catch (IllegalStateException e) {
            assertSame(failure, e);
        }
        assertNull(store.getSetting("LAST_ACTION_ARRIVED"));
    }

    @Test
    public void aDatabaseWithoutGenByIsDropped() {
        // Clearing GEN_BY and reopening makes initDatabase discard the database file rather than
        // keep it.
        store.withEditor(writer -> writer.setRecord("GEN_BY", null));
        store.initDatabase(app.activity);
        assertNull(store.getGeneratedBy());
        assertFalse(app.activity.getDatabasePath("notes-sqlite.db").exists());
    }
}
