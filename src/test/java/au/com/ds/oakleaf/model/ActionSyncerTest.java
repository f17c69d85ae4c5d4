/*
 * Runs ActionSyncer against an in-memory store, an ActionApplier and a fake cloud. The fake gives
 * each stored action an arrival number of 1001 plus its index, and reports the last arrival as
 * 1000 plus the count. The sync pulls remote actions newer than its mark, rebases local ones under
 * them, and pushes what is left. Each test seeds the cloud and the local queue, calls sync, then
 * checks notes, posts and the reported arrival.
 */
package au.com.ds.oakleaf.model;

import static au.com.ds.oakleaf.model.ActionIdGenerator.IdScope.ACTIONS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.com.ds.oakleaf.model.ActionItem.ActionStatus;
import au.com.ds.oakleaf.model.ActionItem.ActionType;
import au.com.ds.oakleaf.rest.HttpClient;
import au.com.ds.oakleaf.rest.cloud.events.GetActionsResult;
import au.com.ds.oakleaf.rest.cloud.events.PostActionsParams;
import au.com.ds.oakleaf.rest.cloud.events.PostActionsResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ActionSyncerTest {
    private final MemoryNotes store = new MemoryNotes();
    private final ActionApplier applier = new ActionApplier(store);
    private final ActionIdGenerator ids = new ActionIdGenerator(7).setTime(1500000000000L);
    private final Cloud cloud = new Cloud();
    private final Syncer syncer = new Syncer();
    private int skew;

    /** Keeps posted actions with their arrival; refuses a post that has not seen newer actions. */
    static class Cloud implements HttpClient {
        final List<Map<String, Object>> stored = new ArrayList<>();
        int posts;

        void add(ActionItem action) {
            Map<String, Object> map = ActionItem.toMap(action);
            // Arrival numbers match what an accepted post would give at that index, so added and
            // posted actions share one sequence.
            map.put("arrived", 1001L + stored.size());
            stored.add(map);
        }

        @Override public PostActionsResult cloudPostActions(PostActionsParams params, String token) {
            PostActionsResult result = new PostActionsResult();
            result.setLastArrived(new Date(1000L + stored.size()));
            if (params.getLastArrived().getTime() < 1000L + stored.size()) {
                result.setCode(PostActionsResult.Code.ERROR_HAVE_NEWER_ITEMS);
                return result;
            }
            posts++;
            for (Map<String, Object> map : params.getActions()) {
                map.put("arrived", 1001L + stored.size());
                stored.add(map);
            }
            result.setCode(PostActionsResult.Code.OK);
            result.setLastArrived(new Date(1000L + stored.size()));
            return result;
        }

        @Override public GetActionsResult cloudGetActions(Date after, String token, int limit) {
            GetActionsResult result = new GetActionsResult();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> map : stored) {
                // Each returned action is a copy, so later changes on the client side leave the
                // stored map untouched.
                if ((Long) map.get("arrived") > after.getTime()) out.add(new HashMap<>(map));
            }
            result.setActions(out);
            result.setLastArrived(new Date(1000L + stored.size()));
            return result;
        }
    }

    static class Syncer extends ActionSyncer {
        long lastArrived;
        /**
         * Starts as a non-null marker, so assertNull(error) only passes once the sync has called
         * onError with null to report success.
         */
        Exception error = new Exception("onError not called");

        @Override protected void onProgress(int processed) {}
        @Override protected void onLastArrived(long lastArrived) { this.lastArrived = lastArrived; }
        @Override protected void onError(Exception e) { error = e; }
    }

    private ActionItem action(ActionType type, String itemId, String source) {
        return new ActionItem(ids.formatId(ACTIONS, skew++), itemId, type, source, ActionStatus.created, null);
    }

    private ActionItem titled(ActionType type, String itemId, String source, String title) {
        ActionItem a = action(type, itemId, source);
        a.setTitle(title);
        if (type == ActionType.create) a.setParentId("ROOT");
        return a;
    }

    /** n1 made elsewhere and already pulled; the local syncer has seen it. */
    private void sharedNote() {
        ActionItem create = titled(ActionType.create, "n1", "dev2", "Shared");
        cloud.add(create);
        applier.storeItem(create, true);
        syncer.init(store, cloud, applier);
    }

    @Test
    public void newerRemoteActionsAreRebasedUnderTheLocalOneBeforeItIsPushed() {
        sharedNote();
        ActionItem secure = action(ActionType.update, "n1", "dev1");
        secure.setSecure(true);
        applier.storeItem(secure, false);
        cloud.add(titled(ActionType.update, "n1", "dev2", "Remote"));

        // The mark 1001 is behind the remote update at 1002, so the first post is refused; the
        // syncer pulls it, rebases the secure change under it, and posts once, ending at 1003.
        syncer.sync(false, 1001L, "token");

        assertNull(syncer.error);
        Note n1 = store.byName("n1");
        assertEquals("Remote", n1.getTitle());
        assertTrue(n1.isSecure());
        assertTrue(store.actions.isEmpty());
        assertEquals(1, cloud.posts);
        // Index 2 is the third stored action, which is the local one pushed after the rebase.
        assertEquals("dev1", cloud.stored.get(2).get("source"));
        assertEquals(1003L, syncer.lastArrived);
    }

    /**
     * The timeout catches a sync that keeps retrying an action that no longer changes anything.
     */
    @Test(timeout = 10000)
    public void aLocalActionLeftWithNothingToChangeEndsTheSync() {
        sharedNote();
        applier.storeItem(titled(ActionType.update, "n1", "dev1", "Same"), false);
        cloud.add(titled(ActionType.update, "n1", "dev2", "Same"));

        syncer.sync(false, 1001L, "token");

        assertNull(syncer.error);
        assertEquals("Same", store.byName("n1").getTitle());
        assertEquals(0, cloud.posts);
    }

    @Test
    public void localActionsArePushedInBatchesOfFifty() {
        syncer.init(store, cloud, applier);
        for (int i = 0; i < 55; i++) {
            applier.storeItem(titled(ActionType.create, "c" + i, "dev1", "Note " + i), false);
        }
        // The empty cloud reports 1000, so the first post is accepted; 55 actions go up in two
        // posts, 50 and then 5.
        syncer.sync(false, 1000L, "token");

        assertNull(syncer.error);
        assertEquals(2, cloud.posts);
        assertEquals(55, cloud.stored.size());
        assertTrue(store.actions.isEmpty());
    }

    /**
     * The timeout catches a sync that keeps retrying the batch it cannot send.
     */
    @Test(timeout = 10000)
    public void aBatchThatCannotBeEncodedIsDroppedAndTheSyncEnds() {
        syncer.init(store, cloud, applier);
        // An action with no type cannot be encoded; it is dropped from the queue and nothing is
        // posted.
        store.saveAction(new ActionItem("bad", "n1", null, "dev1", ActionStatus.applied, null));

        syncer.sync(false, 1000L, "token");

        assertNull(syncer.error);
        assertTrue(store.actions.isEmpty());
        assertEquals(0, cloud.posts);
    }
}
