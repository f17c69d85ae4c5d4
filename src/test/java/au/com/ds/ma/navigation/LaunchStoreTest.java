/*
 * Binds the application context and a DisplayFormatter in test bindings and builds a LaunchStore
 * from the registered client. It checks the launch counter, the common-stats due flag, and the
 * storage that reminder phases share.
 */
package au.com.ds.ma.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import au.com.ds.app.ActivityBindings;
import au.com.ds.ma.TestBindings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchStoreTest {

    @Test
    public void countsLaunchesOnceADayTaskAndReminders() {
        Context context = RuntimeEnvironment.getApplication();
        TestBindings.bind(Context.class, context, DisplayFormatter.class, new DisplayFormatter(context));
        LaunchStore store = new LaunchStore(ActivityBindings.instance().registeredClient());

        store.incrementLaunchCount();
        store.incrementLaunchCount();
        assertEquals(2, store.getLaunchCount());

        // A fresh store reports common stats as due, and marking the run clears that flag.
        assertTrue(store.isCommonStatsDue());
        store.markCommonStatsRun();
        assertFalse(store.isCommonStatsDue());

        // Phases below 2 share the review key; the others have their own.
        store.setReminderShown(0, 7);
        // The value 7 written for phase 0 reads back for phase 1, while phase 2 still reads 0.
        assertEquals(7, store.getReminderShown(1));
        assertEquals(0, store.getReminderShown(2));
    }
}
