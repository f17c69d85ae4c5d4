/*
 * Keeps notes, sync actions and string records in plain maps so the model code can run without
 * SQLite. The one object is both the repository that reads and the NoteWriter handed out by
 * withEditor, so writes are seen by reads at once.
 */
package au.com.ds.oakleaf.model;

import au.com.ds.oakleaf.model.impl.NoteEntityImpl;
import au.com.ds.oakleaf.util.Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Notes, action log and records in memory, answering as the SQLite store does (0 for an unknown name). */
class MemoryNotes implements NoteRepository, NoteWriter {
    /**
     * Keyed by note id; the system notes use negative ids and saved notes count up from 1, so the
     * two never collide.
     */
    final Map<Integer, Note> notes = new HashMap<>();
    /**
     * Insertion order is kept, so listActions returns actions in the order they were first saved;
     * saving an existing action id again keeps its place.
     */
    final Map<String, ActionItem> actions = new LinkedHashMap<>();
    final Map<String, String> records = new HashMap<>();
    private int nextId = 1;

    MemoryNotes() {
        // ROOT, INBOX and BIN exist from the start so findIdByName can resolve them.
        for (Object[] sys : new Object[][]{{-1, "ROOT"}, {-3, "INBOX"}, {-4, "BIN"}}) {
            notes.put((Integer) sys[0], new NoteEntityImpl((Integer) sys[0], (String) sys[1], -2, 0, "", null, null, null, null, null, false));
        }
    }

    Note byName(String name) {
        return getNote(findIdByName(name));
    }

    @Override public Note getNote(int id) {
        Note n = notes.get(id);
        // Hands out a new NoteEntityImpl built from the stored note, or null for an unknown id.
        return n == null ? null : new NoteEntityImpl(n);
    }

    @Override public List<ActionItem> listActions(ActionItem.ActionStatus status, int limit, boolean desc) {
        List<ActionItem> out = new ArrayList<>();
        for (ActionItem a : actions.values()) {
            if (a.getStatus() == status) out.add(a);
        }
        if (desc) Collections.reverse(out);
        // Filters by status, reverses when desc is set, then cuts to limit; a limit of 0 gives an
        // empty list.
        return out.subList(0, Math.min(limit, out.size()));
    }

    @Override public Integer findIdByName(String name) {
        for (Note n : notes.values()) {
            if (n.getName().equals(name)) return n.getNoteId();
        }
        return 0;
    }

    /**
     * Iterates over a snapshot so the callback may save or delete notes meanwhile; with all set it
     * descends first, so grandchildren are reported before their own parent.
     */
    @Override public void queryChildIds(int id, boolean all, Callback<Integer> callback) {
        for (Note n : new ArrayList<>(notes.values())) {
            if (n.getParentId() == id) {
                if (all) queryChildIds(n.getNoteId(), true, callback);
                callback.call(n.getNoteId());
            }
        }
    }

    @Override public void withEditor(Callback<NoteWriter> callback) {
        callback.call(this);
    }

    @Override public boolean saveNote(Note note) {
        // An id of null or 0 marks a new note, which takes the next id; any other id replaces the
        // stored note under that key. The result says whether a note was added.
        boolean isNew = note.getNoteId() == null || note.getNoteId() == 0;
        NoteEntityImpl copy = new NoteEntityImpl(note);
        if (isNew) copy.setId(nextId++);
        notes.put(copy.getNoteId(), copy);
        return isNew;
    }

    @Override public void saveAction(ActionItem item) {
        actions.put(item.getActionId(), item);
    }

    @Override public void deleteNote(int id, boolean adjustParentChildrenCount) {
        notes.remove(id);
    }

    @Override public void deleteAction(String actionId) {
        actions.remove(actionId);
    }

    @Override public void setRecord(String key, String value) {
        records.put(key, value);
    }
}
