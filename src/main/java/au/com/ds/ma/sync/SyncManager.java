package au.com.ds.ma.sync;

import au.com.ds.ma.device.DeviceIdProvider;
import au.com.ds.ma.events.AppEventBus;
import au.com.ds.ma.events.UpdateKind;
import au.com.ds.ma.events.UpdateSet;
import au.com.ds.ma.notes.NoteActionService;
import au.com.ds.ma.secure.SecurityController;
import au.com.ds.ma.store.NotesDataStore;
import au.com.ds.ma.store.SyncPreferences;
import au.com.ds.oakleaf.model.ActionApplier;
import au.com.ds.oakleaf.model.ActionHandler;
import au.com.ds.oakleaf.model.ActionIdGenerator;
import au.com.ds.oakleaf.model.ActionItem;
import au.com.ds.oakleaf.model.ExtraItem;
import au.com.ds.oakleaf.model.Note;
import au.com.ds.oakleaf.util.Callback;

import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Applies local note changes through the action engine and schedules a cloud sync
 * whenever a change was made.
 */
public class SyncManager {

    private ActionIdGenerator idSource;
    private AppEventBus eventBus;
    private CloudSyncTask syncTask;
    private SyncPreferences syncPreferences;
    private NotesDataStore database;
    private ActionHandler actionQueue;
    private DeviceIdProvider deviceIdProvider;
    private NoteActionService engine;

    /**
     * The constructor only resolves collaborators. Call init() before any other method, because
     * idSource, actionQueue and engine stay null until then.
     */
    public SyncManager(com.github.salomonbrys.kodein.TKodein scope) {
        this.eventBus = scope.instance(AppEventBus.class);
        database = scope.instance(NotesDataStore.class);
        deviceIdProvider = scope.instance(DeviceIdProvider.class);
        syncTask = scope.instance(CloudSyncTask.class);
        syncPreferences = scope.instance(SyncPreferences.class);
    }

    public void init() {

        // The client id is read once here, so a later change to the stored id is picked up only
        // when init runs again.
        idSource = new ActionIdGenerator(syncPreferences.getClientId());
        actionQueue = new ActionApplier(database);
        engine = new NoteActionService(database, idSource, actionQueue, deviceIdProvider.getPlatformId());
    }

    /**
     * Saves the given note, triggers a sync when it changed, and returns the stored copy.
     */
    public Note refreshItem(Note note) {
        // Only a reported change schedules a sync. An unchanged note still returns the stored
        // copy.
        if (engine.updateNote(note)) {
            syncTask.syncPending(false);
        }
        // Returns what the store holds after the update, not the argument passed in.
        return database.getNote(note.getNoteId());
    }

    /**
     * Moves the supplied items to the recycle bin.
     */
    public void removeItems(Collection<Integer> items) {
        // Unlike the other mutators, this schedules no sync itself.
        engine.moveToBin(items);
    }


    /**
     * Persists attachment updates for the provided note and triggers a sync.
     */
    public void recordChanges(Note item, List<ExtraItem> attachments) {
        if (engine.updateExtras(item, attachments)) {
            // The CONTENT update is posted before the sync is scheduled, and only when
            // updateExtras reported a change.
            eventBus.post(new UpdateSet(
                new HashSet<>(Arrays.asList(UpdateKind.CONTENT)), null));
            syncTask.syncPending(false);
        }
    }

    /**
     * Creates a note and queues a sync when it was created.
     */
    public Note createItem(String parentId, String previousId, String title, String text, boolean secure) {
        Note note = engine.createNote(parentId, previousId, title, text, secure);
        // A null result means nothing was created. It is returned as is and no sync is scheduled.
        if (null != note) {
            syncTask.syncPending(false);
        }
        return note;
    }

    /**
     * Inserts a note based on raw fields.
     */
    public Note insertNote(Map<ActionItem.ActionKey, Object> fields, int index) {
        // No sync is scheduled here.
        return engine.insertNote(fields, index);
    }

    /**
     * Builds the security verification action from the given text and version.
     */
    public ActionItem buildVerificationAction(String verificationText, int version) {
        return engine.buildVerificationAction(verificationText, version);
    }

    /**
     * Stores a single action in the action queue.
     */
    public void sendAction(ActionItem action) {
        // No sync is scheduled here.
        actionQueue.storeItem(action, false);
    }

    /**
     * Moves a single note after the given previous note (to the top when it is null) and triggers
     * a sync when successful.
     */
    public boolean moveItem(Note note, Note previous) {
        boolean moved = engine.moveNote(note, previous);
        if (moved) {
            syncTask.syncPending(false);
        }
        return moved;
    }

    /**
     * Repositions a collection of items relative to their parent and triggers a sync when changes occur.
     */
    public boolean updateItems(Collection<Integer> ids, String newParentId, int pos, String afterId) {
        boolean updated = engine.moveNotes(ids, newParentId, pos, afterId);
        if (updated) {
            syncTask.syncPending(false);
        }
        return updated;
    }

    /**
     * Queues a batch of secure/unsecure update actions to reflect crypto state changes.
     */
    public void queueUpdates(Note parent, boolean securing, SecurityController crypto) {

        // A null parent queues nothing and schedules no sync.
        if (parent == null) {
            return;
        }

        final List<ActionItem> actions = new ArrayList<>();
        Callback<Integer> callback = new Callback<Integer>() {

            // The counter lives in this callback, so ids restart from 0 on every queueUpdates call
            // and follow visiting order.
            int counter = 0;

            @Override
            public void call(Integer noteId) {

                Note item = database.getNote(noteId);
                // Notes whose isSecure already equals securing are skipped and consume no id.
                if (item.isSecure() == securing) {
                    return;
                }

                String desc = item.getTextFull();
                Map<ActionItem.ActionKey, Object> data = new HashMap<>();

                // counter++ runs before the decrypt check below, so a note dropped for failed
                // decryption still uses up an id.
                ActionItem action = new ActionItem(
                    idSource.formatId(ActionIdGenerator.IdScope.ACTIONS, counter++),
                    item.getName(),
                    ActionItem.ActionType.update,
                    deviceIdProvider.getPlatformId(),
                    ActionItem.ActionStatus.created,
                    data
                );
                action.setSecure(securing);
                // A null or empty description gives an update with no text set, but the secure
                // flag is still set.
                if (!Strings.isNullOrEmpty(desc)) {
                    String text; 
                    if (securing) {
                        text = crypto.encryptString(desc);
                    } else {
                        Optional<String> val = crypto.decryptString(desc);
                        if (!val.isPresent()) {
                            // If decryption fails, this note's action is dropped entirely instead
                            // of writing the stored text back.
                            return;
                        }
                        text = val.get();
                    }
                    action.setText(text);
                }
                actions.add(action);
            }
        };

        // Called once, before any formatId call made during the walk.
        idSource.stampNow();
        // The parent is visited first, then its children through queryChildIds.
        callback.call(parent.getNoteId());
        database.queryChildIds(parent.getNoteId(), true, callback);

        // Sync only when at least one action was stored; an empty batch schedules nothing.
        if (actionQueue.storeItems(actions, false) > 0) {
            syncTask.syncPending(false);
        }
    }

    /**
     * Attempts to empty the recycle bin, returning true when deletions are processed.
     */
    public boolean emptyBin() {

        // Returns false and schedules nothing when emptyBin reports no change.
        if (engine.emptyBin()) {
            syncTask.syncPending(false);
            return true;
        }
        return false;
    }
}
