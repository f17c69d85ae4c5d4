package au.com.ds.ma.navigation;

import au.com.ds.app.ActivityBindings;
import au.com.ds.app.MainActivity;
import au.com.ds.app.PermissionRequester;
import au.com.ds.app.SecurityConfig;
import au.com.ds.ma.dialog.Dialogs;
import au.com.ds.ma.dialog.TrialOfferPresenter;
import au.com.ds.ma.secure.SecurityController;
import au.com.ds.ma.store.CloudRepository;
import au.com.ds.ma.store.NotesDataStore;
import au.com.ds.ma.store.SyncPreferences;
import au.com.ds.ma.sync.CloudSignIn;
import au.com.ds.ma.sync.CloudSyncTask;
import au.com.ds.ma.sync.SyncManager;

import com.github.salomonbrys.kodein.CSingleton;
import com.github.salomonbrys.kodein.Kodein;
import com.github.salomonbrys.kodein.TKodein;

import java.util.function.Function;

import kotlin.Unit;

import org.robolectric.Robolectric;

/**
 * MainActivity with its module, plus (as singletons, each built as its provider builds it) those
 * store, sync, secure and screen services the module does not bind yet; the starter database
 * opened through NotesDataStore, as a first start does.
 */
public final class AppWiring {
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    public final NotesDataStore store;
    private final Kodein module = ActivityBindings.getClient();

    public AppWiring() {
        ActivityBindings.setClient(Kodein.Companion.invoke(false, b -> {
            b.extend(module, false);
            add(b, Dialogs.class, k -> new Dialogs());
            add(b, PermissionRequester.class, k -> new PermissionRequester());
            add(b, SecurityConfig.class, k -> new SecurityConfig());
            add(b, SecurityController.class, k -> new SecurityController());
            add(b, CloudRepository.class, CloudRepository::new);
            add(b, NotesDataStore.class, NotesDataStore::new);
            add(b, SyncPreferences.class, SyncPreferences::new);
            add(b, CloudSyncTask.class, k -> new CloudSyncTask());
            add(b, SyncManager.class, SyncManager::new);
            add(b, CloudSignIn.class, CloudSignIn::new);
            add(b, NavigationController.class, k -> new NavigationController());
            add(b, NoteExporter.class, NoteExporter::new);
            add(b, IntentShareHandler.class, IntentShareHandler::new);
            add(b, TierResolver.class, TierResolver::new);
            add(b, TrialOfferPresenter.class, k -> new TrialOfferPresenter());
            return Unit.INSTANCE;
        }));
        get(CloudRepository.class).createLocalInitialDb();
        store = get(NotesDataStore.class);
        store.initDatabase(activity);
        get(SyncManager.class).init();
    }

    public <T> T get(Class<T> type) {
        return ActivityBindings.instance().registeredClient().instance(type);
    }

    private <T> void add(Kodein.Builder b, Class<T> type, Function<TKodein, T> make) {
        if (module.getContainer().providerOrNull(new Kodein.Bind(type, null)) != null) {
            return;
        }
        b.getTyped().bind(type, null, null).with(new CSingleton<>(type, k -> make.apply(ActivityBindings.instance().registeredClient())));
    }
}
