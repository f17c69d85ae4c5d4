/*
 * Drives every edit kind through SyncManager on the starter database and checks that each one
 * changes the store at once and leaves one applied action queued for upload. Starter ids give the
 * expected parents: -1 for ROOT, -3 for INBOX, -4 for BIN. Order matters: the move, extras,
 * reparent, insert, removal and bin emptying each act on notes the earlier steps made.
 */
package au.com.ds.ma.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.com.ds.ma.CloudFixture;
import au.com.ds.ma.store.CloudRepository;
import au.com.ds.ma.store.NotesDataStore;
import au.com.ds.oakleaf.model.ActionItem;
import au.com.ds.oakleaf.model.ExtraItem;
import au.com.ds.oakleaf.model.Note;
import au.com.ds.oakleaf.model.NoteRepository.SortField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {
    private CloudFixture app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void eachEditIsAppliedAtOnceAndQueuedAsAnAction() throws Exception {
        app = new CloudFixture();
        app.get(CloudRepository.class).createLocalInitialDb();
        NotesDataStore store = app.get(NotesDataStore.class);
        store.initDatabase(app.activity);
        SyncManager sync = app.get(SyncManager.class);
        // init must run before the edits so the manager can apply and queue them.
        sync.init();

        Note a = sync.createItem("INBOX", "TOP", "A", "text", false);
        Note b = sync.createItem("INBOX", a.getName(), "B", "", false);
        Note edited = store.getNote(a.getNoteId());
        edited.setTitle("A2");
        assertEquals("A2", sync.refreshItem(edited).getTitle());
        // Moving B with a null target puts it ahead of A2 in manual order, as the listing below
        // shows.
        assertTrue(sync.moveItem(store.getNote(b.getNoteId()), null));
        assertEquals("B, A2", titles(store.queryNotesByType(-3, null, false, SortField.MANUAL, false, 0)));
        sync.recordChanges(a, Collections.singletonList(new ExtraItem(a.getNoteId(), 0, ExtraItem.ExtraType.favorite, "favorite", 5L, 0L, null)));
        assertEquals(1, store.getNote(a.getNoteId()).getExtras().size());
        assertTrue(sync.updateItems(Collections.singletonList(a.getNoteId()), "ROOT", 0, "TOP"));
        assertEquals(-1, store.getNote(a.getNoteId()).getParentId());

        Map<ActionItem.ActionKey, Object> shared = new HashMap<>();
        shared.put(ActionItem.ActionKey.ITEM_PARENT_ID, "INBOX");
        shared.put(ActionItem.ActionKey.ITEM_TITLE, "Shared");
        // insertNote builds a note from action-key values; the INBOX name resolves to id -3.
        assertEquals(-3, sync.insertNote(shared, 0).getParentId());

        // Removal sends the note to the bin rather than deleting it; only emptyBin deletes it.
        sync.removeItems(Collections.singletonList(b.getNoteId()));
        assertEquals(-4, store.getNote(b.getNoteId()).getParentId());
        assertTrue(sync.emptyBin());
        assertNull(store.getNote(b.getNoteId()));

        // Nine edits give nine actions: two creates, refresh, move, extras, reparent, insert,
        // removal and emptying the bin.
        assertEquals(9, store.listActions(ActionItem.ActionStatus.applied, 0, false).size());
    }

    private static String titles(List<Note> notes) {
        List<String> out = new ArrayList<>();
        for (Note n : notes) {
            out.add(n.getTitle());
        }
        return String.join(", ", out);
    }
}
