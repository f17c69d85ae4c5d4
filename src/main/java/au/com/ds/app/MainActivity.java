package au.com.ds.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import au.com.ds.ma.events.AppEventBus;
import au.com.ds.ma.events.RestartEvent;
import au.com.ds.ma.events.SettingsPanelStatusChanged;
import au.com.ds.ma.events.UpdateKind;
import au.com.ds.ma.h.action.NoteDrawerLayout;
import au.com.ds.ma.h.action.ThemeSettingsPanel;
import au.com.ds.ma.navigation.BackPressDispatcher;
import au.com.ds.ma.navigation.DisplayFormatter;
import au.com.ds.ma.navigation.MainViewMode;
import au.com.ds.ma.navigation.NavigationController;
import au.com.ds.ma.store.NotesDataStore;
import au.com.ds.ma.theme.ThemeManager;
import au.com.ds.oakleaf.model.Note;
import au.com.ds.stub.signin.DeviceAccountSignIn;

import com.github.salomonbrys.kodein.TKodein;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The app's single activity: it builds the bindings, runs the startup flow and shows the main screen. */
public class MainActivity extends AppCompatActivity {
    private StartupController startupController;
    private AppEventBus bus;
    private NoteDrawerLayout drawerLayout;
    private ThemeSettingsPanel themePanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the app's bindings, read by every part through ActivityBindings
        ActivityBindings.setClient(AppModuleKt.buildKodein(this, new DisplayFormatter(this)));
        TKodein typed = ActivityBindings.getClient().getTyped();
        bus = typed.instance(AppEventBus.class);
        bus.register(this);
        startupController = typed.instance(StartupController.class);
        startupController.start(this, new StartupListener());
        startupController.activate(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        startupController.activate(intent);
    }

    @Override
    protected void onDestroy() {
        startupController.deactivate();
        bus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!ActivityBindings.getClient().getTyped().instance(BackPressDispatcher.class).handleBackPress()) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActivityBindings.getClient().getTyped().instance(PermissionRequester.class)
                .onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The action bar's search entry: opening it enters the SEARCH list mode, each query shows its
     * hits; back clears the query, then closes the entry and returns to the list it came from.
     * Beside it, the new-note entry opens the editor on a new note in the active folder.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (drawerLayout == null) {
            return false;
        }
        final NavigationController navigation = ActivityBindings.getClient().getTyped().instance(NavigationController.class);
        final SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        final MenuItem item = menu.add(R.string.sett_view_search).setIcon(android.R.drawable.ic_menu_search).setActionView(searchView);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                navigation.setListMode(MainViewMode.ListViewMode.SEARCH);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // the query is cleared first, so that the entry's own clearing repeats no search;
                // then back to the note that was active when the search began
                searchView.setQuery("", false);
                if (navigation.getMainViewMode().getListViewMode() == MainViewMode.ListViewMode.SEARCH) {
                    navigation.initialize();
                }
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (item.isActionViewExpanded()) {
                    MainViewMode mode = navigation.getMainViewMode();
                    navigation.setMainViewMode(mode.copy(MainViewMode.ListViewMode.SEARCH, mode.getListViewFilter(), mode.getSortMode(), query));
                }
                return true;
            }
        });
        BackPressDispatcher back = ActivityBindings.getClient().getTyped().instance(BackPressDispatcher.class);
        back.getHandlers().put(BackPressDispatcher.BackAction.CLEAR_SEARCH_QUERY, action -> {
            if (item.isActionViewExpanded() && searchView.getQuery().length() > 0) {
                searchView.setQuery("", false);
                return true;
            }
            return false;
        });
        back.getHandlers().put(BackPressDispatcher.BackAction.CANCEL_SEARCH_QUERY_AB, action -> item.isActionViewExpanded() && item.collapseActionView());
        menu.add(R.string.new_note).setIcon(android.R.drawable.ic_menu_add).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                .setOnMenuItemClickListener(menuItem -> {
                    navigation.startEdit(true);
                    return true;
                });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return (drawerLayout != null && drawerLayout.getDrawerToggle().onOptionsItemSelected(item))
                || super.onOptionsItemSelected(item);
    }

    /** A restart (e.g. after a sign-in or a new theme) builds the activity anew. */
    public void onEventMainThread(RestartEvent event) {
        recreate();
    }

    /** The theme settings panel opens and closes with ThemeManager's flag. */
    public void onEventMainThread(SettingsPanelStatusChanged event) {
        if (themePanel != null) {
            themePanel.setPanelState(getThemeManager().isSettingsPanelOn()
                    ? SlidingUpPanelLayout.PanelState.EXPANDED : SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }

    /** The main screen: the note drawer inside the theme settings panel. */
    private void showMainScreen() {
        drawerLayout = new NoteDrawerLayout(this);
        themePanel = new ThemeSettingsPanel(this, drawerLayout);
        onEventMainThread(new SettingsPanelStatusChanged(getThemeManager().isSettingsPanelOn()));
        setContentView(themePanel);
        drawerLayout.getDrawerToggle().syncState();
        invalidateOptionsMenu();
    }

    public ThemeManager getThemeManager() {
        return ActivityBindings.getClient().getTyped().instance(ThemeManager.class);
    }

    /** Asks for a Google sign-in token and hands it on; "" when there is none. */
    public void requestSignInToken(Function1<String, Unit> onToken) {
        DeviceAccountSignIn.requestToken(this, onToken);
    }

    /** Makes the note active and, once the main screen is shown, opens it in its list. */
    private void openNote(Note note) {
        NavigationController navigation = ActivityBindings.getClient().getTyped().instance(NavigationController.class);
        navigation.setActiveNote(note, UpdateKind.ACTIVE_NOTE, null);
        if (drawerLayout != null) {
            navigation.initialize();
        }
    }

    /**
     * Each method is named after the step of the startup flow that calls it: onExit ends the
     * activity, onImported opens an imported note, onInitializingUi is the first UI set-up and
     * onCompleted shows the main screen the first time.
     */
    private final class StartupListener implements StartupController.StartupListener {

        @Override
        public void onExit() {
            finish();
        }

        @Override
        public void onImported(final int importedNoteId) {
            // the share handler reports from its own thread; 0 is no note
            runOnUiThread(() -> {
                Note note = ActivityBindings.getClient().getTyped().instance(NotesDataStore.class).getNote(importedNoteId);
                if (note != null) {
                    openNote(note);
                }
            });
        }

        /** The note that was active when the app was last used (Home at first) is active again. */
        @Override
        public void onInitializingUi() {
            TKodein typed = ActivityBindings.getClient().getTyped();
            openNote(typed.instance(NotesDataStore.class).getNote(typed.instance(StateManager.class).getActiveNoteId()));
        }

        /** The password prompt itself is SecurityController's. */
        @Override
        public void onValidatingPassword() {
        }

        /** The review prompt was accepted: the app's store page. */
        @Override
        public void onReviewAccepted() {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        }

        /** The daily task's subscription check and reminders run in the controller. */
        @Override
        public void onRunningDailyTask() {
        }

        @Override
        public void onCompleted() {
            if (drawerLayout == null) {
                showMainScreen();
                ActivityBindings.getClient().getTyped().instance(NavigationController.class).initialize();
            }
        }
    }
}
