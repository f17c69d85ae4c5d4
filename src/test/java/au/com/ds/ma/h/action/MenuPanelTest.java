/*
 * Uses UiFixture to show a MenuPanel and taps rows found by their MenuSection tag. The result is
 * read from the NavigationController and ThemeManager the fixture provides. Each tap is followed
 * by handleMenuClick before the check.
 */
package au.com.ds.ma.h.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.com.ds.ma.navigation.NavigationController;
import au.com.ds.ma.theme.ThemeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The drawer menu switches the list; without the BASIC tier, settings offer the upgrade instead of the panel. */
@RunWith(RobolectricTestRunner.class)
public class MenuPanelTest {
    private UiFixture app;

    @Before
    public void open() throws Exception {
        app = new UiFixture();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void rowsSwitchTheListAndSettingsNeedTheBasicTier() {
        MenuPanel menu = app.show(new MenuPanel(app.activity));
        NavigationController navigation = app.get(NavigationController.class);
        for (MenuSection row : new MenuSection[] {MenuSection.BIN, MenuSection.FAVORITES, MenuSection.HOME, MenuSection.INBOX}) {
            // After each row's click, handleMenuClick and a looper idle, the list mode must equal
            // the mode that row carries.
            UiFixture.tagged(menu, row).performClick();
            menu.handleMenuClick();
            ShadowLooper.idleMainLooper();
            assertEquals(row.getMode(), navigation.getMainViewMode().getListViewMode());
        }

        UiFixture.tagged(menu, MenuSection.SETTINGS).performClick();
        menu.handleMenuClick();
        // An alert is showing and the settings panel is still off.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(app.get(ThemeManager.class).isSettingsPanelOn());
    }
}
