/*
 * Checks that SettingsManager writes each value to the private SharedPreferences file named
 * "SettingsManager" under a key that matches its property name. It also checks that a fresh
 * instance reads those values back, which stands in for an app restart.
 */
package au.com.ds.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

    @Test
    public void valuesAreStoredUnderTheirPropertyNamesAndReadBackByANewInstance() {
        SettingsManager settings = new SettingsManager();
        // A new instance with nothing set reports initial sync as done and an empty cloud token.
        // Setting it to false below therefore shows that a real value was written, not the
        // default.
        assertTrue(settings.getInitialSyncDone());
        assertEquals("", settings.getCloudToken());

        settings.setCloudToken("token-1");
        settings.setCloudLastSynced(1234L);
        settings.setInitialSyncDone(false);

        SharedPreferences stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("SettingsManager", Context.MODE_PRIVATE);
        assertEquals("token-1", stored.getString("cloudToken", null));
        assertEquals(1234L, stored.getLong("cloudLastSynced", 0));
        // Reading through a second instance, rather than the one that wrote, shows the values
        // survive outside the object that set them.
        SettingsManager afterRestart = new SettingsManager();
        assertEquals("token-1", afterRestart.getCloudToken());
        assertEquals(1234L, afterRestart.getCloudLastSynced());
        assertFalse(afterRestart.getInitialSyncDone());
    }
}
