/*
 * Checks what App's creation leaves in place without starting any activity: the version name and
 * code, icon sets that resolve both md- and mdi- keys, and settings that survive a write and a
 * read through separate SettingsManager instances.
 */
package au.com.ds.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.joanzapata.iconify.Iconify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void onCreateReadsTheVersionRegistersIconsAndInitialisesSettings() {
        // Robolectric creates the application before the test runs, so requireInstance finds it
        // already set.
        App app = App.companion.requireInstance();

        assertEquals("2.15.0", app.getVersionName());
        assertEquals(215, app.getVersionCode());
        assertNotNull(Iconify.findIconForKey("md-home"));
        assertNotNull(Iconify.findIconForKey("mdi-home"));
        // Settings read and write only once Kotpref knows the app's context.
        new SettingsManager().setCurrentAppVersion(215);
        assertEquals(215, new SettingsManager().getCurrentAppVersion());
    }
}
