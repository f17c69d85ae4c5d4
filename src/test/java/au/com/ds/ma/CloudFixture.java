/*
 * Builds the shared setup for cloud tests: it starts a CloudServer on a port the system picks,
 * creates a MainActivity through Robolectric, and then replaces the app's dependency bindings.
 * After that, every service resolves to the objects held here or built on demand. Services are
 * fetched with get, which asks ActivityBindings for the current client, so the bind call has to
 * come after the activity is set up. Sync start and completion events posted on the bus are
 * recorded in order in events. restore waits for the database to be prepared before it opens the
 * database and initialises SyncManager.
 */
package au.com.ds.ma;

import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import au.com.ds.app.ActivityBindings;
import au.com.ds.app.CoreParams;
import au.com.ds.app.MainActivity;
import au.com.ds.app.SettingsManager;
import au.com.ds.ma.TestBindings.Make;
import au.com.ds.ma.device.DeviceIdProvider;
import au.com.ds.ma.dialog.Dialogs;
import au.com.ds.ma.events.AppEventBus;
import au.com.ds.ma.events.SyncCompletedEvent;
import au.com.ds.ma.events.SyncStartedEvent;
import au.com.ds.ma.events.TaskRunner;
import au.com.ds.ma.navigation.BackPressDispatcher;
import au.com.ds.ma.navigation.NavigationController;
import au.com.ds.ma.network.AppHttpClient;
import au.com.ds.ma.network.SessionTag;
import au.com.ds.ma.store.CloudRepository;
import au.com.ds.ma.store.NotesDataStore;
import au.com.ds.ma.store.SyncPreferences;
import au.com.ds.ma.sync.CloudSignIn;
import au.com.ds.ma.sync.CloudSyncTask;
import au.com.ds.ma.sync.SyncManager;
import au.com.ds.stub.server.CloudServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The stand-in server on a free port, an activity and the store, sync and network services bound
 * as the app binds them (one instance each).
 */
public final class CloudFixture {
    /**
     * Started on port 0 so each fixture gets a free port; its policy, cloud and file URLs feed
     * CoreParams below.
     */
    public final CloudServer server;
    public final MainActivity activity;
    /**
     * Bound as the app's SettingsManager, so a test can read what sign-in and sync store through
     * this same object.
     */
    public final SettingsManager settings = new SettingsManager();
    public final AppEventBus bus = new AppEventBus();
    /**
     * Filled by the two onEvent handlers, in the order the bus delivers SyncStartedEvent and
     * SyncCompletedEvent.
     */
    public final List<Object> events = new ArrayList<>();

    public CloudFixture() throws Exception {
        server = new CloudServer(0).start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Registering this fixture lets the bus deliver sync events to the onEvent methods below.
        bus.register(this);
        // Plain objects become single bound instances. Each Make becomes a singleton built on
        // first lookup, and it can pull its own dependencies from the typed Kodein it is given.
        // The call replaces the bindings MainActivity set up, so later lookups resolve against
        // this set, and CoreParams points the app at the local server.
        TestBindings.bind(Activity.class, activity, MainActivity.class, activity, Context.class, activity,
            Resources.class, activity.getResources(), SettingsManager.class, settings, AppEventBus.class, bus,
            CoreParams.class, new CoreParams(server.policyUrl(), server.cloudUrl(), server.filexUrl()),
            SessionTag.class, new SessionTag(), TaskRunner.class, new TaskRunner(),
            Dialogs.class, (Make) k -> new Dialogs(),
            AppHttpClient.class, (Make) AppHttpClient::new,
            CloudRepository.class, (Make) CloudRepository::new,
            NotesDataStore.class, (Make) NotesDataStore::new,
            SyncPreferences.class, (Make) SyncPreferences::new,
            DeviceIdProvider.class, (Make) DeviceIdProvider::new,
            CloudSignIn.class, (Make) CloudSignIn::new,
            CloudSyncTask.class, (Make) k -> new CloudSyncTask(),
            SyncManager.class, (Make) SyncManager::new,
            NavigationController.class, (Make) k -> new NavigationController(),
            BackPressDispatcher.class, (Make) k -> new BackPressDispatcher());
    }

    public void onEvent(SyncStartedEvent event) {
        events.add(event);
    }

    public void onEvent(SyncCompletedEvent event) {
        events.add(event);
    }

    /**
     * Looks up through whatever client ActivityBindings holds now, so results depend on the
     * constructor's bind having run.
     */
    public <T> T get(Class<T> type) {
        return ActivityBindings.instance().registeredClient().instance(type);
    }

    /** Puts a Google account on the device and signs in with it through CloudSignIn. */
    public CloudSignIn.SignInResult signIn(String email) {
        // Adds an account of type com.google with no password or extras, giving the sign-in below
        // an account to use.
        AccountManager.get(activity).addAccountExplicitly(new Account(email, "com.google"), null, null);
        AtomicReference<CloudSignIn.SignInResult> result = new AtomicReference<>();
        get(CloudSignIn.class).signIn(false, result::set);
        // The callback may fire only after the main looper has been idled, so the result is polled
        // with await rather than read at once.
        await(() -> result.get() != null);
        return result.get();
    }

    /** Restores the account's database from the cloud and opens it, as startup does. */
    public NotesDataStore restore() {
        AtomicReference<CloudRepository.SyncResult> result = new AtomicReference<>();
        NotesDataStore store = get(NotesDataStore.class);
        store.prepareDatabase(activity, true, result::set);
        await(() -> result.get() != null);
        // A restore that does not report OK stops here, before the database is opened.
        assertTrue(result.get() == CloudRepository.SyncResult.OK);
        // The database is opened and SyncManager initialised only after a successful restore.
        store.initDatabase(activity);
        get(SyncManager.class).init();
        return store;
    }

    /** Runs the main looper (where background work reports) until done holds, for up to 20 s. */
    public static void await(BooleanSupplier done) {
        // The deadline is 20000 ms from now. Each pass idles the main looper by 20 ms of its clock
        // and sleeps 20 ms of real time, so background threads get time to post and their posts
        // then run; that comes to at most about 500 passes.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            // Checked before each pass, so a condition that is already true returns at once, and a
            // slow one fails with "timed out" instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked so await needs no throws clause.
                throw new RuntimeException(e);
            }
        }
    }

    public void stop() {
        // Only the server is stopped; the activity and the bindings are left as they are.
        server.stop();
    }
}
