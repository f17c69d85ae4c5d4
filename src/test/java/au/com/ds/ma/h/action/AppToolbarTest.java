/*
 * Builds MainActivity with an AppCompat no-action-bar theme, wraps it in AppToolbar, and checks
 * the resulting support action bar's display flags.
 */
package au.com.ds.ma.h.action;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.ActionBar;

import au.com.ds.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The main screen's toolbar becomes the activity's action bar, with the home (drawer) button and title. */
@RunWith(RobolectricTestRunner.class)
public class AppToolbarTest {
    @Test
    public void toolbarIsTheActionBarWithHomeButtonAndTitle() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // The theme is set before setup because AppCompat will not use a toolbar as the action bar
        // when the window theme already provides one.
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        MainActivity activity = controller.setup().get();

        AppToolbar toolbar = new AppToolbar(activity);

        ActionBar bar = activity.getSupportActionBar();
        int shown = ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE;
        // Masking with the three wanted flags plus DISPLAY_USE_LOGO checks that those three are on
        // and the logo flag is off; other flags are ignored.
        assertEquals(shown, bar.getDisplayOptions() & (shown | ActionBar.DISPLAY_USE_LOGO));
    }
}
