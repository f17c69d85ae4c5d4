/*
 * Applies create, update, move and bin actions to an in-memory store through ActionApplier and
 * reads the notes back. The generator's time is fixed and each action takes the next skew, so
 * action ids are unique, ordered and give back a known date. Starter notes have fixed ids: -1 for
 * ROOT, -3 for INBOX, -4 for BIN. Besides forward application, the tests cover reverting with
 * applyItem, SYSTEM records, parents that cannot be found, and proxy hashing.
 */
package au.com.ds.oakleaf.model;

import static au.com.ds.oakleaf.model.ActionIdGenerator.IdScope.ACTIONS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.com.ds.oakleaf.model.ActionItem.ActionStatus;
import au.com.ds.oakleaf.model.ActionItem.ActionType;
import au.com.ds.oakleaf.model.impl.NoteEntityProxy;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ActionApplierTest {
    private final MemoryNotes store = new MemoryNotes();
    private final ActionApplier applier = new ActionApplier(store);
    private final ActionIdGenerator ids = new ActionIdGenerator(7).setTime(1500000000000L);
    /**
     * Incremented per action, so no two actions share an id.
     */
    private int skew;

    private ActionItem action(ActionType type, String itemId) {
        return new ActionItem(ids.formatId(ACTIONS, skew++), itemId, type, "dev1", ActionStatus.created, null);
    }

    private ActionItem create(String itemId, String parent, String title) {
        ActionItem a = action(ActionType.create, itemId);
        a.setParentId(parent);
        // TOP as the previous id puts each new note first under its parent.
        a.setPreviousId("TOP");
        a.setTitle(title);
        assertTrue(applier.storeItem(a, false));
        return a;
    }

    private ActionItem move(String itemId, String parent) {
        ActionItem a = action(ActionType.update, itemId);
        a.setParentId(parent);
        assertTrue(applier.storeItem(a, false));
        return a;
    }

    @Test
    public void createsUpdatesMovesToTheBinAndEmptiesIt() {
        ActionItem created = create("n1", "ROOT", "Title");
        create("n2", "n1", "Child");
        Note n1 = store.byName("n1");
        assertEquals(-1, n1.getParentId());
        assertEquals("Title", n1.getTitle());
        assertEquals(ActionStatus.applied, store.actions.get(created.getActionId()).getStatus());
        // A parent given by item name resolves to that note's numeric id.
        assertEquals((int) n1.getNoteId(), store.byName("n2").getParentId());

        ActionItem update = action(ActionType.update, "n2");
        update.setParentId("INBOX");
        update.setPreviousId("n1");
        update.setTitle("New");
        update.setText("Body");
        update.setSecure(true);
        update.setExtras(Collections.singletonList(new ExtraItem(0, 0, ExtraItem.ExtraType.favorite, "favorite", 5L, 0L, null)));
        assertTrue(applier.storeItem(update, false));
        Note n2 = store.byName("n2");
        assertEquals(-3, n2.getParentId());
        // The position field holds the note id of the previous item named in the action.
        assertEquals((int) n1.getNoteId(), n2.getPosition());
        assertEquals("New", n2.getTitle());
        assertEquals("Body", n2.getTextFull());
        assertTrue(n2.isSecure());
        assertEquals(ExtraItem.ExtraType.favorite, n2.getExtras().get(0).getType());
        // The update date comes from the date encoded in the action id, not from the clock.
        assertEquals(ActionIdGenerator.parseDate(update.getActionId()), n2.getUpdateDate());

        ActionItem toBin = move("n1", "BIN");
        assertEquals(ActionIdGenerator.parseDate(toBin.getActionId()), store.byName("n1").getDeleteDate());
        assertTrue(applier.storeItem(action(ActionType.emptyBin, "BIN"), false));
        // A missing name maps to id 0; n2 left the bin for INBOX earlier, so emptying the bin
        // keeps it.
        assertEquals(0, (int) store.findIdByName("n1"));
        assertEquals(-3, store.byName("n2").getParentId());
    }

    @Test
    public void systemCreateWritesARecordAndNoNote() {
        // A create under SYSTEM stores its title as a record key with its text as the value.
        ActionItem a = action(ActionType.create, "k1");
        a.setParentId("SYSTEM");
        a.setTitle("KEY");
        a.setText("value");
        assertTrue(applier.storeItem(a, false));
        assertEquals("value", store.records.get("KEY"));
        // The store's note count stays at its starting three.
        assertEquals(3, store.notes.size());
    }

    @Test
    public void applyItemRevertsAnUpdateAndACreate() {
        ActionItem created = create("n1", "ROOT", "Old");
        ActionItem update = action(ActionType.update, "n1");
        update.setParentId("INBOX");
        update.setTitle("New");
        update.setSecure(true);
        assertTrue(applier.storeItem(update, false));

        // Applying an already stored action again reverts it: parent, title and secure flag return
        // to their earlier values and the action goes back to created.
        applier.applyItem(update);
        Note n1 = store.byName("n1");
        assertEquals(-1, n1.getParentId());
        assertEquals("Old", n1.getTitle());
        assertFalse(n1.isSecure());
        assertEquals(ActionStatus.created, update.getStatus());

        int id = n1.getNoteId();
        applier.applyItem(created);
        assertNull(store.getNote(id));
        // Reverting the create deletes the note and keeps its former id on the action.
        assertEquals(id, (int) created.getOldNoteId().get());
    }

    @Test
    public void aNoteWithoutAKnownParentLandsAtHome() {
        // No parent is set, yet the assertions that follow expect the note at ROOT.
        ActionItem created = action(ActionType.create, "n1");
        created.setTitle("Title");
        assertTrue(applier.storeItem(created, false));
        move("n1", "BIN");
        // An unknown parent name sends the note home and clears the delete date set by the bin
        // move.
        move("n1", "gone");
        assertEquals(-1, store.byName("n1").getParentId());
        assertNull(store.byName("n1").getDeleteDate());

        // a store that keeps no note for Home
        store.notes.remove(-1);
        move("n1", "BIN");
        move("n1", "ROOT");
        assertNull(store.byName("n1").getDeleteDate());
    }

    @Test
    public void aProxyHashesAsTheNoteItStandsFor() {
        Set<Note> notes = new HashSet<>(Collections.singleton(store.getNote(-3)));
        // A proxy for id -3 must equal and hash like the stored note so set lookups find it.
        assertTrue(notes.contains(new NoteEntityProxy(-3, null, store)));
    }
}
