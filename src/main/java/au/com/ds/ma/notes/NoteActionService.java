/*
 * Turns note edits into ActionItem records and hands them to the ActionHandler; it does not change
 * notes itself. Most methods call idGenerator.stampNow and then format action and note ids from
 * it. Batch methods that take a position index stamp only when that index is 0, so later calls in
 * the same batch share the stamp and are told apart by the index. The NoteRepository is read
 * mainly for note names, which become each action's target, and insertNote reads it again after a
 * create to return the stored note. Every action built here carries the service's userId and the
 * created status.
 */
package au.com.ds.ma.notes;

import au.com.ds.oakleaf.model.ActionHandler;
import au.com.ds.oakleaf.model.ActionIdGenerator;
import au.com.ds.oakleaf.model.ActionItem;
import au.com.ds.oakleaf.model.ExtraItem;
import au.com.ds.oakleaf.model.Note;
import au.com.ds.oakleaf.model.NoteRepository;
import au.com.ds.oakleaf.util.MapBuilder;

import net.minidev.json.JSONNavi;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static au.com.ds.oakleaf.model.ActionIdGenerator.IdScope.ACTIONS;
import static au.com.ds.oakleaf.model.ActionIdGenerator.IdScope.NOTES;
import static au.com.ds.oakleaf.model.ActionItem.ActionKey.ITEM_PARENT_ID;
import static au.com.ds.oakleaf.model.ActionItem.ActionKey.ITEM_PREVIOUS_ID;
import static au.com.ds.oakleaf.model.ActionItem.ActionKey.ITEM_SECURE;
import static au.com.ds.oakleaf.model.ActionItem.ActionKey.ITEM_TEXT;
import static au.com.ds.oakleaf.model.ActionItem.ActionKey.ITEM_TITLE;
import static au.com.ds.oakleaf.model.ActionItem.ActionStatus.created;
import static au.com.ds.oakleaf.model.ActionItem.ActionType.create;
import static au.com.ds.oakleaf.model.ActionItem.ActionType.emptyBin;
import static au.com.ds.oakleaf.model.ActionItem.ActionType.update;

public class NoteActionService {

    /**
     * Source of notes by numeric id, read for their names; insertNote also uses it to find a
     * freshly created note by name.
     */
    protected NoteRepository repo;
    private ActionIdGenerator idGenerator;
    /**
     * Receives every action built here except the one from buildVerificationAction, which is
     * returned to the caller and not stored.
     */
    private ActionHandler writer;
    private String userId;

    public NoteActionService(NoteRepository repo, ActionIdGenerator idGenerator, ActionHandler writer, String userId) {
        this.repo = repo;
        this.idGenerator = idGenerator;
       this.writer = writer;
        this.userId = userId;
    }

    /**
     * One stamp covers the whole batch, and i gives each note's action its own index. Each note is
     * re-parented to "BIN" with previous "TOP". An exception for one id is swallowed, so the
     * remaining ids are still processed.
     */
    public void moveToBin(Collection<Integer> ids) {
        idGenerator.stampNow();
        int i = 0;
        for (Integer id : ids) {
            try {
                Note note = repo.getNote(id);
                ActionItem action = new ActionItem(idGenerator.formatId(ACTIONS, i++), note.getName(), update, userId, created, new HashMap<ActionItem.ActionKey, Object>());
                action.setParentId("BIN");
                action.setPreviousId("TOP");
                writer.storeItem(action, false);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * @param note Note title and content updated
     * @return action written
     */
    public boolean updateNote(Note note) {
        idGenerator.stampNow();
        // formatKey is used rather than formatId because only one action is written. The action
        // carries both the title and the full text.
        ActionItem action = new ActionItem(idGenerator.formatKey(ACTIONS), note.getName(), update, userId, created, new HashMap<ActionItem.ActionKey, Object>());
        action.setTitle(note.getTitle());
        action.setText(note.getTextFull());
        return writer.storeItem(action, false);
    }

    /**
     * The action holds only the new extras list, so other note fields are not touched by this
     * update.
     */
    public boolean updateExtras(Note note, List<ExtraItem> extras) {
        idGenerator.stampNow();
        ActionItem action = new ActionItem(idGenerator.formatKey(ACTIONS), note.getName(), update, userId, created, new HashMap<ActionItem.ActionKey, Object>());
        action.setExtras(extras);
        return writer.storeItem(action, false);
    }

    /**
     * A null previous note means the note moves to the head of its list, written as previous id
     * "TOP".
     */
    public boolean moveNote(Note note, Note previous) {
        idGenerator.stampNow();
        ActionItem action = new ActionItem(idGenerator.formatKey(ACTIONS), note.getName(), update, userId, created, new HashMap<ActionItem.ActionKey, Object>());
        action.setPreviousId(previous == null ? "TOP" : previous.getName());
        return writer.storeItem(action, false);
    }

    /**
     * An empty ids collection returns false without stamping or writing. pos is the index of the
     * first action and grows by one per note. Each note is chained after the one before it: with
     * afterId "X" and notes named "a" and "b", "a" gets previous "X" and "b" gets previous "a".
     * The result is true when storeItems reports at least one stored action.
     */
    public boolean moveNotes(Collection<Integer> ids, String newParentId, int pos, String afterId) {
        if (ids.isEmpty()) {
            return false;
        }
        if (pos == 0) {
            idGenerator.stampNow();
        }
        List<ActionItem> actions = new ArrayList<>();
        String previousId = afterId;
        for (int id : ids) {
            Note note = repo.getNote(id);
            ActionItem action = new ActionItem(idGenerator.formatId(ACTIONS, pos), note.getName(), update, userId, ActionItem.ActionStatus.created, new HashMap<ActionItem.ActionKey, Object>());
            action.setParentId(newParentId);
            action.setPreviousId(previousId);
            previousId = note.getName();
            actions.add(action);
            pos++;
        }
        return writer.storeItems(actions, false) > 0;
    }

    /**
     * The same index i is used for the new note's cloud id and for its action id, so a batch of
     * inserts with i = 0, 1, 2 shares one stamp. A failed store returns null. On success the note
     * is looked up by its new cloud id to return the stored copy.
     */
    public Note insertNote(Map<ActionItem.ActionKey, Object> fields, int i) {
        if (i == 0) {
            idGenerator.stampNow();
        }
        String newCloudId = idGenerator.formatId(NOTES, i);

        ActionItem action = new ActionItem(idGenerator.formatId(ACTIONS, i), newCloudId, create, userId, created, fields);
        if (writer.storeItem(action, false)) {
            int id = repo.findIdByName(newCloudId);
            return repo.getNote(id);
        }
        return null;
    }

    /**
     * ITEM_SECURE is added only when secure is true, so non-secure notes carry no secure key at
     * all. Index 0 makes insertNote take a fresh stamp.
     */
    public Note createNote(String parentId, String previousId, String title, String text, boolean secure) {
        Map<ActionItem.ActionKey, Object> fields = new MapBuilder<ActionItem.ActionKey, Object>()
            .put(ITEM_PARENT_ID, parentId)
            .put(ITEM_PREVIOUS_ID, previousId)
            .put(ITEM_TITLE, title)
            .put(ITEM_TEXT, text)
            .getMap();
        if (secure) {
            fields.put(ITEM_SECURE, true);
        }
        return insertNote(fields, 0);
    }

    /**
     * Builds a create action for a new note under "SYSTEM", titled "SECURITY_VERIFICATION_PARAM",
     * but does not store it. Null or empty data gives empty text. Otherwise the text is a JSON
     * object such as {"version":2,"data":"..."}.
     */
    public ActionItem buildVerificationAction(String data, int ver) {
        idGenerator.stampNow();
        ActionItem action = new ActionItem(idGenerator.formatKey(ACTIONS), idGenerator.formatKey(NOTES), create, userId, created, new HashMap<ActionItem.ActionKey, Object>());
        action.setParentId("SYSTEM");
        action.setTitle("SECURITY_VERIFICATION_PARAM");
        if (Strings.isNullOrEmpty(data)) {
            action.setText("");
        } else {
            action.setText(
                JSONNavi.newInstanceObject().set("version", ver).set("data", data).asString());
        }
        return action;
    }

    public boolean emptyBin() {
        idGenerator.stampNow();
        // The action targets "BIN" itself, with the emptyBin type and no fields.
        ActionItem action = new ActionItem(idGenerator.formatKey(ACTIONS), "BIN", emptyBin, userId, created, new HashMap<ActionItem.ActionKey, Object>());
        return writer.storeItem(action, false);
    }
}
