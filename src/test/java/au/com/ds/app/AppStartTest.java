package au.com.ds.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appAndMainActivityStartWithTheirResources() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
        assertEquals("Notes", activity.getString(R.string.app_name));
        assertEquals("Navigate home",
                activity.getString(android.support.v7.appcompat.R.string.abc_action_bar_home_description));
    }
}
