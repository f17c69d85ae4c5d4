/*
 * Checks, under Robolectric, that creating MainActivity fills the registered Kodein client with
 * the activity, the core parameters and the screen dimensions. The test starts a CloudServer on a
 * port the system picks and puts its base URL into the endpoint system property before the
 * activity is built, so setup reads it. tearDown clears the property and stops the server, so
 * later tests in the same JVM don't pick up either one.
 */
package au.com.ds.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import au.com.ds.stub.server.CloudServer;

import com.github.salomonbrys.kodein.TKodein;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppModuleTest {
    /**
     * Stays null if the server fails to start, which is why tearDown checks it before stopping.
     */
    private CloudServer server;

    @After
    public void tearDown() {
        System.clearProperty(EndpointsFactory.ENDPOINT_SETTING);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void mainActivityFillsTheBindingsWithTheEndpointSetting() throws Exception {
        server = new CloudServer(0).start();
        System.setProperty(EndpointsFactory.ENDPOINT_SETTING, server.getBaseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TKodein typed = ActivityBindings.instance().registeredClient();
        assertSame(activity, typed.instance(Activity.class));
        assertSame(activity, typed.instance(Context.class));
        // The three URLs come from the running server, so CoreParams must have been built from the
        // property set above.
        assertEquals(new CoreParams(server.policyUrl(), server.cloudUrl(), server.filexUrl()),
                typed.instance(CoreParams.class));
        Dimensions dimensions = typed.instance(Dimensions.class);
        assertTrue(dimensions.getActionBarHeight() > 0 && dimensions.getStatusBarHeight() > 0);
        // Asking twice gives the same object, so these bindings hold a single shared Dimensions
        // instance.
        assertSame(dimensions, typed.instance(Dimensions.class));
    }
}
