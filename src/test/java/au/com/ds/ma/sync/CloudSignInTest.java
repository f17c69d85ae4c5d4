/*
 * Checks cloud sign-in through CloudSignIn: with a device account the fixture's sign-in succeeds,
 * stores the account name, a positive client id and a cloud token the HTTP client accepts; without
 * one the callback reports FAILURE and no account is recorded.
 */
package au.com.ds.ma.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.com.ds.ma.CloudFixture;
import au.com.ds.ma.network.AppHttpClient;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudSignInTest {
    private CloudFixture app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void theDeviceAccountsTokenIsExchangedAndTheAccountStored() throws Exception {
        app = new CloudFixture();
        CloudSignIn signIn = app.get(CloudSignIn.class);
        // A fresh fixture starts with no account.
        assertFalse(signIn.hasAccount());

        assertEquals(CloudSignIn.SignInResult.SUCCESS, app.signIn("ann@example.com"));
        assertTrue(signIn.hasAccount());
        assertTrue(signIn.isCloudEnabled());
        assertEquals("ann@example.com", app.settings.getCloudAccount());
        assertTrue(app.settings.getCloudClientId() > 0);
        // the stored cloud token opens the account
        app.get(AppHttpClient.class).cloudGetAccountInfo(app.settings.getCloudToken());
    }

    @Test
    public void noAccountOnTheDeviceFails() throws Exception {
        app = new CloudFixture();
        AtomicReference<CloudSignIn.SignInResult> result = new AtomicReference<>();
        // The fixture never signed in here, so the device has no account to offer.
        app.get(CloudSignIn.class).signIn(false, result::set);
        CloudFixture.await(() -> result.get() != null);
        assertEquals(CloudSignIn.SignInResult.FAILURE, result.get());
        assertFalse(app.get(CloudSignIn.class).hasAccount());
    }
}
