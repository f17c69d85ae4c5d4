/*
 * Builds and sets up MainActivity. Through the bindings' registered client it then creates the
 * local starter database, opens NotesDataStore on it and initializes SyncManager, in that order.
 * get resolves any type from that same client.
 */
package au.com.ds.ma.navigation;

import au.com.ds.app.ActivityBindings;
import au.com.ds.app.MainActivity;
import au.com.ds.ma.store.CloudRepository;
import au.com.ds.ma.store.NotesDataStore;
import au.com.ds.ma.sync.SyncManager;

import org.robolectric.Robolectric;

/**
 * MainActivity with its module; the starter database opened through NotesDataStore, as a first
 * start does.
 */
public final class AppWiring {
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    public final NotesDataStore store;

    public AppWiring() {
        get(CloudRepository.class).createLocalInitialDb();
        store = get(NotesDataStore.class);
        store.initDatabase(activity);
        get(SyncManager.class).init();
    }

    public <T> T get(Class<T> type) {
        return ActivityBindings.instance().registeredClient().instance(type);
    }
}
