package au.com.ds.ma.h.action;

import android.view.View;
import android.view.ViewGroup;

import au.com.ds.app.ActivityBindings;
import au.com.ds.app.AppModuleKt;
import au.com.ds.app.EndpointsFactory;
import au.com.ds.app.MainActivity;
import au.com.ds.ma.navigation.DisplayFormatter;
import au.com.ds.ma.store.CloudRepository;
import au.com.ds.ma.store.NotesDataStore;
import au.com.ds.ma.sync.SyncManager;
import au.com.ds.oakleaf.model.Note;
import au.com.ds.stub.server.CloudServer;

import com.github.salomonbrys.kodein.Kodein;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The main activity (under a theme without action bar, as the toolbar needs) with the app's module
 * on the starter database and the stand-in server.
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
        ActivityBindings.setClient(Kodein.Companion.invoke(false, b -> {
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
