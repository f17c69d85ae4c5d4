package au.com.ds.ma.h.action;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import au.com.ds.ma.events.AppEventBus;
import au.com.ds.ma.events.AppThemeUpdated;
import au.com.ds.ma.h.view.TouchExcludingSlidingPane;
import au.com.ds.ma.navigation.BackPressDispatcher;
import au.com.ds.ma.theme.ThemeKey;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

/**
 * Back opens the tree pane (when it slides), then the menu drawer; the toolbar's drawer toggle closes it again.
 * The drawer follows theme changes only while it is on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteDrawerLayoutTest {
    private UiFixture app;

    @Before
    public void open() throws Exception {
        app = new UiFixture();
    }

    @After
    public void stop() {
        app.stop();
    }

    /** Runs the drawer's slide to its end: frames are drawn as the clock moves on. */
    private static void settle(View screen) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 1200, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            screen.getRootView().draw(canvas);
        }
    }

    @Test
    public void backOpensThePaneAndTheDrawerAndTheToggleClosesIt() {
        NoteDrawerLayout screen = app.show(new NoteDrawerLayout(app.activity));
        MenuPanel menu = UiFixture.find(screen, MenuPanel.class).get(0);
        TouchExcludingSlidingPane pane = UiFixture.find(screen, TouchExcludingSlidingPane.class).get(0);
        BackPressDispatcher back = app.get(BackPressDispatcher.class);

        // the tree pane opens first when it slides, then the menu
        for (int i = 0; i < 2 && !screen.isDrawerVisible(menu); i++) {
            assertTrue(back.handleBackPress());
            settle(screen);
        }
        assertTrue(screen.isDrawerVisible(menu));
        assertTrue(!pane.isSlideable() || pane.isOpen());

        assertTrue(screen.drawerToggle.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        settle(screen);
        assertFalse(screen.isDrawerVisible(menu));
    }

    @Test
    public void followsThemeChangesOnlyWhileAttached() {
        NoteDrawerLayout screen = app.show(new NoteDrawerLayout(app.activity));
        app.show(new View(app.activity));
        screen.appBarLayout.setBackground(null);
        app.get(AppEventBus.class).post(new AppThemeUpdated(ThemeKey.THEME_STYLE));
        assertNull(screen.appBarLayout.getBackground());
        app.show(screen);
        app.get(AppEventBus.class).post(new AppThemeUpdated(ThemeKey.THEME_STYLE));
        assertNotNull(screen.appBarLayout.getBackground());
    }
}
