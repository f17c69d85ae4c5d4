package au.com.ds.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import au.com.ds.ma.events.AppEventBus;
import au.com.ds.ma.events.RestartEvent;
import au.com.ds.ma.events.SettingsPanelStatusChanged;
import au.com.ds.ma.h.action.NoteDrawerLayout;
import au.com.ds.ma.h.action.ThemeSettingsPanel;
import au.com.ds.ma.navigation.BackPressDispatcher;
import au.com.ds.ma.navigation.DisplayFormatter;
import au.com.ds.ma.navigation.NavigationController;
import au.com.ds.ma.theme.ThemeManager;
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
            themePanel.setPanelState(getAppThemeService().isSettingsPanelOn()
                    ? SlidingUpPanelLayout.PanelState.EXPANDED : SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }

    /** The main screen: the note drawer inside the theme settings panel. */
    private void showMainScreen() {
        drawerLayout = new NoteDrawerLayout(this);
        themePanel = new ThemeSettingsPanel(this, drawerLayout);
        onEventMainThread(new SettingsPanelStatusChanged(getAppThemeService().isSettingsPanelOn()));
        setContentView(themePanel);
        drawerLayout.getDrawerToggle().syncState();
    }

    public ThemeManager getAppThemeService() {
        return ActivityBindings.getClient().getTyped().instance(ThemeManager.class);
    }

    /** Asks for a Google sign-in token and hands it on; "" when there is none. */
    public void requestSignInToken(Function1<String, Unit> onToken) {
        DeviceAccountSignIn.requestToken(this, onToken);
    }

    /**
     * Named by its call sites: onStarted ends in EXIT, onRestart the completed flow (the main
     * screen is shown the first time).
     */
    private final class StartupListener implements StartupController.StartupListener {

        @Override
        public void onStarted() {
            finish();
        }

        @Override
        public void onProgress(int importedNoteId) {
        }

        @Override
        public void onReady() {
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onRestart() {
            if (drawerLayout == null) {
                showMainScreen();
                ActivityBindings.getClient().getTyped().instance(NavigationController.class).initialize();
            }
        }
    }
}
