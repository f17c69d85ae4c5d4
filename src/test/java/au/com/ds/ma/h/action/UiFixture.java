package au.com.ds.ma.h.action;

import android.view.View;
import android.view.ViewGroup;

import au.com.ds.app.ActivityBindings;
import au.com.ds.app.AppModuleKt;
import au.com.ds.app.EndpointsFactory;
import au.com.ds.app.MainActivity;
import au.com.ds.app.PermissionRequester;
import au.com.ds.ma.dialog.Dialogs;
import au.com.ds.ma.dialog.TrialOfferPresenter;
import au.com.ds.ma.navigation.BackPressDispatcher;
import au.com.ds.ma.navigation.DisplayFormatter;
import au.com.ds.ma.navigation.IntentShareHandler;
import au.com.ds.ma.navigation.NavigationController;
import au.com.ds.ma.navigation.NoteExporter;
import au.com.ds.ma.secure.SecurityController;
import au.com.ds.ma.store.CloudRepository;
import au.com.ds.ma.store.NotesDataStore;
import au.com.ds.ma.store.SyncPreferences;
import au.com.ds.ma.sync.CloudSignIn;
import au.com.ds.ma.sync.CloudSyncTask;
import au.com.ds.ma.sync.SyncManager;
import au.com.ds.oakleaf.model.Note;
import au.com.ds.stub.server.CloudServer;

import com.github.salomonbrys.kodein.CSingleton;
import com.github.salomonbrys.kodein.Kodein;
import com.github.salomonbrys.kodein.ProviderKodein;
import com.github.salomonbrys.kodein.TKodein;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import kotlin.Unit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The main activity (under a theme without action bar, as the toolbar needs) with the app's module
 * plus the services it does not bind yet, on the starter database and the stand-in server.
 */
final class UiFixture {
    final CloudServer server;
    final MainActivity activity;
    final NotesDataStore store;

    UiFixture() throws Exception {
        server = new CloudServer(0).start();
        System.setProperty(EndpointsFactory.ENDPOINT_SETTING, server.getBaseUrl());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        activity = controller.setup().get();
        Kodein.Module module = AppModuleKt.appModule(activity, new DisplayFormatter(activity));
        // the module's own bindings come last and win over these
        ActivityBindings.setClient(Kodein.Companion.invoke(true, b -> {
            one(b, Dialogs.class, null, k -> new Dialogs());
            one(b, CloudRepository.class, null, CloudRepository::new);
            one(b, NotesDataStore.class, null, NotesDataStore::new);
            one(b, SyncPreferences.class, null, SyncPreferences::new);
            one(b, CloudSignIn.class, null, CloudSignIn::new);
            one(b, CloudSyncTask.class, null, k -> new CloudSyncTask());
            one(b, SyncManager.class, null, SyncManager::new);
            one(b, NavigationController.class, null, k -> new NavigationController());
            one(b, BackPressDispatcher.class, null, k -> new BackPressDispatcher());
            one(b, SecurityController.class, null, k -> new SecurityController());
            one(b, TrialOfferPresenter.class, null, k -> new TrialOfferPresenter());
            one(b, IntentShareHandler.class, null, IntentShareHandler::new);
            one(b, NoteExporter.class, null, NoteExporter::new);
            one(b, PermissionRequester.class, null, k -> new PermissionRequester());
            one(b, Note.class, "home", k -> k.instance(NotesDataStore.class, null).getNote(-1));
            one(b, Note.class, "bin", k -> k.instance(NotesDataStore.class, null).getNote(-4));
            one(b, Note.class, "selection", k -> k.instance(NotesDataStore.class, null).getNote(-1000));
            one(b, Note.class, "new", k -> k.instance(NotesDataStore.class, null).getNote(-1001));
            module.getInit().invoke(b);
            return Unit.INSTANCE;
        }));
        get(CloudRepository.class).createLocalInitialDb();
        store = get(NotesDataStore.class);
        store.initDatabase(activity);
        get(SyncManager.class).init();
    }

    /** Adds a note at the top of the list named parent (e.g. INBOX), as the detail view's save does. */
    Note note(String parent, String title, String text) {
        Note note = get(SyncManager.class).createItem(parent, null, title, text, false);
        ShadowLooper.idleMainLooper();
        return note;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void one(Kodein.Builder b, Class type, Object tag, Function<TKodein, Object> make) {
        b.getTyped().bind(type, tag, null).with(new CSingleton(type, k -> make.apply(((ProviderKodein) k).getTyped())));
    }

    <T> T get(Class<T> type) {
        return ActivityBindings.instance().registeredClient().instance(type);
    }

    /** Shows the view as the activity's content and runs what it posted. */
    <V extends View> V show(V view) {
        activity.setContentView(view);
        ShadowLooper.idleMainLooper();
        return view;
    }

    static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(view, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /** The view whose tag is the given object. */
    static View tagged(View root, Object tag) {
        for (View v : find(root, View.class)) {
            if (tag.equals(v.getTag())) return v;
        }
        throw new AssertionError("no view tagged " + tag);
    }

    void stop() {
        System.clearProperty(EndpointsFactory.ENDPOINT_SETTING);
        server.stop();
    }
}
