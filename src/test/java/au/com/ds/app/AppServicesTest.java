/*
 * Exercises services taken from the Kodein client that MainActivity registers on setup: the
 * version check's handling of stored cloud credentials, tints derived from the current theme, and
 * the device's policy parameters. setUp builds a new activity before each test and keeps its typed
 * client, so every test reads SettingsManager and the other services from the bindings that
 * activity uses.
 */
package au.com.ds.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;

import au.com.ds.ma.device.DeviceIdProvider;

import com.github.salomonbrys.kodein.TKodein;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {
    private TKodein typed;

    @Before
    public void setUp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        typed = ActivityBindings.instance().registeredClient();
    }

    @Test
    public void firstVersionCheckKeepsCloudSyncOnForStoredCredentials() {
        SettingsManager settings = typed.instance(SettingsManager.class);
        settings.setCloudToken("token");
        settings.setCloudAccount("someone@example.com");
        // A stored version of 0 is the first-run case: with a token and an account present,
        // checkVersion turns cloud sync on and stores the current code, 215.
        settings.setCurrentAppVersion(0);

        typed.instance(VersionChecker.class).checkVersion();

        assertTrue(settings.getCloudEnabledNew());
        assertEquals(215, settings.getCurrentAppVersion());
    }

    @Test
    public void anUpgradeFromAStoredVersionOnlyStoresTheNewOne() {
        SettingsManager settings = typed.instance(SettingsManager.class);
        settings.setCloudToken("token");
        settings.setCloudAccount("someone@example.com");
        // From 214 the check counts as an upgrade: the cloud flag stays false and only the stored
        // version moves to 215.
        settings.setCurrentAppVersion(214);

        typed.instance(VersionChecker.class).checkVersion();

        assertFalse(settings.getCloudEnabledNew());
        assertEquals(215, settings.getCurrentAppVersion());
    }

    @Test
    public void themedDrawablesFollowTheCurrentTheme() {
        ThemeDrawables drawables = typed.instance(ThemeDrawables.class);
        // The list background is changed on the live theme before the tint is built, so the tint
        // has to read the theme at creation time.
        drawables.getThemeManager().getTheme().getThemeDetails().setListBgColor(0xff00ff00);

        ColorStateList tint = drawables.createColorStateList();

        assertEquals(0xff00ff00, tint.getColorForState(new int[]{android.R.attr.state_enabled}, 0));
        // With no state given, the default colour keeps the background's RGB, with alpha 0x69 in
        // place of 0xff.
        assertEquals(0x6900ff00, tint.getColorForState(new int[]{}, 0));
        assertTrue(drawables.createRippleDrawable() instanceof android.graphics.drawable.RippleDrawable);
    }

    @Test
    public void policyParamsNameTheDeviceAndTheCloudAccount() {
        SettingsManager settings = typed.instance(SettingsManager.class);
        settings.setCloudEnabledNew(true);
        settings.setCloudAccount("someone@example.com");
        DeviceIdProvider device = typed.instance(DeviceIdProvider.class);

        assertTrue(device.getAccountEmails().contains("someone@example.com"));
        assertEquals("android:" + device.getDeviceModel(), device.getPlatformId());
        // The policy JSON carries the version name 2.15.0, which matches the code 215 asserted in
        // the version tests.
        assertEquals("2.15.0", device.createPolicyParams().toJson().get("appVersion"));
    }
}
