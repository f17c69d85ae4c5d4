/*
 * Runs one account's cloud sync as the app does after edits. A second device's create is posted
 * straight to the server, then a local edit through SyncManager starts a sync, observed as a
 * SyncStartedEvent followed by SyncCompletedEvent(true) on the fixture's event list. Afterwards
 * the remote note exists locally, no applied actions remain queued, the server holds both actions,
 * and the last-arrival mark has advanced. A second edit then syncs again from that mark.
 */
package au.com.ds.ma.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.com.ds.ma.CloudFixture;
import au.com.ds.ma.events.SyncCompletedEvent;
import au.com.ds.ma.events.SyncStartedEvent;
import au.com.ds.ma.network.AppHttpClient;
import au.com.ds.ma.store.NotesDataStore;
import au.com.ds.ma.store.SyncPreferences;
import au.com.ds.oakleaf.model.ActionIdGenerator;
import au.com.ds.oakleaf.model.ActionItem;
import au.com.ds.oakleaf.rest.cloud.events.PostActionsParams;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncTaskTest {
    private CloudFixture app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void localActionsArePushedAndRemoteOnesPulled() throws Exception {
        app = new CloudFixture();
        app.signIn("ann@example.com");
        NotesDataStore store = app.restore();
        String token = app.settings.getCloudToken();
        AppHttpClient client = app.get(AppHttpClient.class);

        // another device of the account creates a note
        ActionIdGenerator other = new ActionIdGenerator(99).stampNow();
        // The note-scope key from the other generator becomes the item id, and the pulled note is
        // later found under that id as its name.
        ActionItem remote = new ActionItem(other.formatKey(ActionIdGenerator.IdScope.ACTIONS), other.formatKey(ActionIdGenerator.IdScope.NOTES),
            ActionItem.ActionType.create, "android:other", ActionItem.ActionStatus.created, new HashMap<>());
        remote.setParentId("INBOX");
        remote.setTitle("Remote");
        // An arrival date of 0 means this post claims to have seen nothing on the server, which is
        // true for the fresh account.
        client.cloudPostActions(new PostActionsParams(new Date(), new Date(0), Collections.singletonList(ActionItem.toMap(remote))), token);

        // a local edit schedules the sync (a full one: none has run yet)
        app.get(SyncManager.class).createItem("INBOX", "TOP", "Local", "", false);
        CloudFixture.await(() -> app.events.size() == 2);
        assertTrue(app.events.get(0) instanceof SyncStartedEvent);
        assertEquals(new SyncCompletedEvent(true), app.events.get(1));
        assertEquals("Remote", store.getNote(store.findIdByName(remote.getItemId())).getTitle());
        // An empty applied queue shows the local action was pushed.
        assertTrue(store.listActions(ActionItem.ActionStatus.applied, 0, false).isEmpty());
        // The server now holds the remote action and the local one.
        assertEquals(2, client.cloudGetActions(new Date(0), token, 0).getActions().size());
        long arrived = app.get(SyncPreferences.class).getLastActionArrived();
        assertTrue(arrived > 0);
        assertTrue(app.settings.getCloudLastSynced() > 0);

        // the next edit syncs again, incrementally from the last arrival
        app.get(SyncManager.class).createItem("INBOX", "TOP", "Later", "", false);
        CloudFixture.await(() -> app.events.size() == 4);
        assertEquals(new SyncCompletedEvent(true), app.events.get(3));
        // One more action on the server and a later arrival mark show the second sync ran from the
        // stored mark.
        assertEquals(3, client.cloudGetActions(new Date(0), token, 0).getActions().size());
        assertTrue(app.get(SyncPreferences.class).getLastActionArrived() > arrived);
    }
}
