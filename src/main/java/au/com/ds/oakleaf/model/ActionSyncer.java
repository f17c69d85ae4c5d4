/*
 * Keeps the local action log and a cloud action service in step, reporting progress and results
 * through abstract callbacks. init supplies the repository, HTTP client and handler and must run
 * before sync. sync resets the counters and drives a loop that pulls remote actions into the
 * handler and pushes locally applied actions in batches of up to 50, pulling again whenever the
 * server reports newer items. The arrival time lastArrived is shared by pulls and pushes, only
 * moves forward, and each update is passed to onLastArrived.
 */
package au.com.ds.oakleaf.model;

import au.com.ds.oakleaf.model.ActionItem.ActionStatus;
import au.com.ds.oakleaf.rest.HttpClient;
import au.com.ds.oakleaf.rest.cloud.events.GetActionsResult;
import au.com.ds.oakleaf.rest.cloud.events.PostActionsParams;
import au.com.ds.oakleaf.rest.cloud.events.PostActionsResult;
import au.com.ds.oakleaf.util.Callback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class ActionSyncer {

    private final static org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(ActionSyncer.class);

    /**
     * Counters for the current sync only; sync resets them to zero.
     */
    protected int sentBatches;
    protected int receivedCount;
    protected int processedCount;

    private NoteRepository store;
    private HttpClient client;
    private ActionHandler handler;

    /**
     * Latest arrival time seen, in milliseconds; used as the since-time of every pull and post.
     */
    private long lastArrived;
    private String sessionToken;
    /**
     * Current batch of up to 50 applied actions; both the pull and the push steps read it.
     */
    private List<ActionItem> pendingActions;
    /**
     * Set once applied actions have been replayed; until then, created actions are not replayed
     * after a pull.
     */
    private boolean appliedLoaded;

    public void init(NoteRepository store, HttpClient client, ActionHandler handler) {
        this.store = store;
        this.client = client;
        this.handler = handler;
    }

    /**
     * Runs one full pass. Any exception ends the pass, and onError is then called exactly once:
     * with that exception, or with null when the pass finished.
     */
    public void sync(boolean full, long lastArrived, String sessionToken) {
        this.lastArrived = lastArrived;
        this.sessionToken = sessionToken;
        sentBatches = 0;
        receivedCount = 0;
        processedCount = 0;
        appliedLoaded = false;
        Exception err = null;
        try {
            syncPending(full);
        } catch (Exception e) {
            err = e;
            log.warn("Error syncing actions", e);
        } finally {
            onError(err);
        }
    }

    /**
     * The push loop ends only when no applied actions are listed, since a successful post deletes
     * the batch it sent. For example, with 5 actions pending on a non-full sync the pull runs
     * first; with 2 it pushes at once and pulls only if the server answers with newer items.
     */
    private void syncPending(boolean full) {
        // get applied actions awaiting sync
        pendingActions = store.listActions(ActionStatus.applied, 50, false);

        // Pull first on a full sync, or when more than three actions are waiting, so local actions
        // are posted against current remote state.
        if (full || pendingActions.size() > 3) {
            // try pull new data before pushing
            while (pullIncoming()) {
            }
        }

        // push actions
        while (!pendingActions.isEmpty()) {
            if (!pushOutgoing()) {
                // nope... keep trying
                while (pullIncoming()) {
                }
            }

            // check for more actions
            pendingActions = store.listActions(ActionStatus.applied, 50, false);
        }
    }

    /**
     * Fetches remote actions after lastArrived and returns whether the server has more; an empty
     * response returns false without touching lastArrived or replaying anything.
     */
    private boolean pullIncoming() {
        GetActionsResult response = client.cloudGetActions(new Date(lastArrived), sessionToken, 0);
        if (response.getActions() == null || response.getActions().isEmpty()) {
            return false;
        }

        // apply pending actions and update them as applied
        if (receivedCount == 0 && !pendingActions.isEmpty()) {
            // Runs only while no incoming action has yet been counted in this sync, and only if
            // actions are waiting to be pushed.
            applyAppliedItems();
        }

        // add received items
        for (Map<String, Object> data : response.getActions()) {
            try {
                final ActionItem action = ActionItem.fromMap(data);
                // Each action is stored as remote; a failure is logged and the loop goes on, so
                // one bad action does not block the batch, but it is not counted.
                handler.storeItem(action, true);

                if (data.containsKey("arrived")) {
                    try {
                        // keep the latest arrival time even if actions arrive out of order
                        lastArrived = Math.max(lastArrived, ((Number) data.get("arrived")).longValue());
                        onLastArrived(lastArrived);
                    } catch (Exception e) {
                        // ignore an unreadable arrival time
                    }
                }

                addProgress(1);
                receivedCount += 1;
            } catch (Exception e) {
                log.warn("Error processing incoming action: {}", data, e);
            }
        }

        // re-apply locally created actions
        if (appliedLoaded) {
            // Local created actions are replayed after the remote ones have been stored, and only
            // once applyAppliedItems has run.
            applyCreatedItems();
        }

        // The response's own arrival time can move lastArrived past the per-action times; Math.max
        // keeps it from going back.
        lastArrived = Math.max(lastArrived, response.getLastArrived().getTime());
        onLastArrived(lastArrived);

        return response.getHasMore();
    }

    /**
     * Posts the current batch and returns false only when the server reports newer items, so the
     * caller pulls before retrying; any other non-OK code throws and ends the sync. Returns true
     * when the batch is empty.
     */
    private boolean pushOutgoing() {
        if (!pendingActions.isEmpty()) {
            // encode
            List<Map<String, Object>> data = new ArrayList<>();

            for (ActionItem action : pendingActions) {
                try {
                    data.add(ActionItem.toMap(action));
                } catch (Exception e) {
                    // An action that cannot be encoded is left out of the post but is still
                    // deleted with the batch by dropSent.
                    log.error("Error processing outgoing actions: {}", e);
                }
            }
            // mark sent actions synced
            final Callback<NoteWriter> dropSent = new Callback<NoteWriter>() {
                @Override
                public void call(NoteWriter writer) {
                    for (ActionItem action : pendingActions) {
                        // Deletes every action of the batch, not only those encoded, so the next
                        // listing returns fresh actions.
                        writer.deleteAction(action.getActionId());
                    }
                }
            };
            if (data.isEmpty()) {
                // None of the batch can be encoded: it is dropped like the unencodable actions of a
                // sent batch, so the push loop moves on.
                store.withEditor(dropSent);
            } else {
                // post
                PostActionsParams request = new PostActionsParams(new Date(), new Date(lastArrived), data);
                // Sends the current time and lastArrived with the encoded actions; progress below
                // counts only the encoded ones, for example 48 when 2 of 50 failed to encode.
                PostActionsResult response = client.cloudPostActions(request, sessionToken);
                if (response.getCode() == PostActionsResult.Code.OK) {
                    store.withEditor(dropSent);

                    sentBatches += 1;
                    addProgress(data.size());
                    lastArrived = Math.max(lastArrived, response.getLastArrived().getTime());
                    onLastArrived(lastArrived);

                } else if (response.getCode() == PostActionsResult.Code.ERROR_HAVE_NEWER_ITEMS) {
                    return false;
                } else {
                    throw new RuntimeException("Failed posting actions");
                }
            }
        }
        return true;
    }

    private void applyAppliedItems() {
        while (true) {
            // Repeats until the listing comes back empty; each listed action is applied through
            // the handler and counted as progress.
            List<ActionItem> list = store.listActions(ActionStatus.applied, 50, true);
            if (list.isEmpty()) break;
            for (ActionItem action : list) {
                handler.applyItem(action);
                addProgress(1);
            }
        }
        appliedLoaded = true;
    }

    /**
     * Replays created actions until a batch records none: an action that changes nothing stays
     * created and would otherwise be listed again forever.
     */
    private void applyCreatedItems() {
        while (true) {
            List<ActionItem> list = store.listActions(ActionStatus.created, 50, false);
            if (list.isEmpty()) break;
            int applied = 0;
            for (ActionItem action : list) {
                handler.storeItem(action, false);
                // storeItem may change the action's status; any status other than created counts
                // the action as applied.
                if (action.getStatus() != ActionStatus.created) {
                    applied++;
                }
                addProgress(1);
            }
            if (applied == 0) break;
        }
    }

    /**
     * processedCount keeps growing over pulls, pushes and replays in one sync, and onProgress gets
     * the running total, not the increment.
     */
    private void addProgress(int value) {
        processedCount += value;
        onProgress(processedCount);
    }

    protected abstract void onProgress(int processed);

    protected abstract void onLastArrived(long lastArrived);

    /**
     * Receives null when the sync finished without an exception.
     */
    protected abstract void onError(Exception e);

}
