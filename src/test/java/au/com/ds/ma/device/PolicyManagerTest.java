/*
 * Runs PolicyManager against a local CloudServer. setUp starts the server, points the app at it
 * through the au.com.ds.app.endpoint system property, builds MainActivity so the app's own
 * bindings exist, and keeps the typed Kodein they registered. Each test asks through a callback
 * and polls for the answer. A refresh from this server succeeds with false and leaves BASIC locked
 * even though a policy is held. A purchase the billing side reports is likewise answered false by
 * verification.
 */
package au.com.ds.ma.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import au.com.ds.app.ActivityBindings;
import au.com.ds.app.MainActivity;
import au.com.ds.common.Result;
import au.com.ds.ma.policy.bill.BillingManager;
import au.com.ds.oakleaf.rest.policy.PolicyTrialStatus;
import au.com.ds.stub.server.CloudServer;

import com.github.salomonbrys.kodein.TKodein;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PolicyManagerTest {
    private CloudServer server;
    private TKodein typed;

    @Before
    public void setUp() throws Exception {
        server = new CloudServer(0).start();
        // Set before the activity is built, since the app's bindings are created during that
        // build. tearDown clears it so later tests do not inherit it.
        System.setProperty("au.com.ds.app.endpoint", server.getBaseUrl());
        Robolectric.buildActivity(MainActivity.class).setup();
        // Taken after setup, so this is the client MainActivity registered rather than one left by
        // another test.
        typed = ActivityBindings.instance().registeredClient();
    }

    @After
    public void tearDown() {
        System.clearProperty("au.com.ds.app.endpoint");
        server.stop();
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and idling the main looper each time, so about 5 s at
     * most. On timeout it returns null instead of failing and leaves the assertions to catch it.
     */
    private static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return answer.get();
    }

    @Test
    public void theServersUnsignedPolicyIsHeldButGrantsNothing() throws Exception {
        PolicyManager policy = typed.instance(PolicyManager.class);
        AtomicReference<Result<Boolean>> answer = new AtomicReference<>();

        policy.refreshPolicy(answer::set);

        // The refresh succeeds but answers false, and hasPolicy is true while hasAccess(BASIC) is
        // false, so holding a policy does not by itself grant a tier.
        assertTrue(await(answer).isSuccess());
        assertFalse(answer.get().getResult());
        assertTrue(policy.hasPolicy());
        assertFalse(policy.hasAccess(Tier.BASIC));
        assertEquals(PolicyTrialStatus.AVAILABLE, policy.getTrialStatus());
    }

    @Test
    public void aPurchaseTheStoreReportsIsNotVerifiedByTheServer() throws Exception {
        PolicyManager policy = typed.instance(PolicyManager.class);
        AtomicReference<Result<Boolean>> refreshed = new AtomicReference<>();
        policy.refreshPolicy(refreshed::set);
        await(refreshed);
        BillingManager billing = typed.instance(BillingManager.class);
        // Primes billing with the same item and token that verifyPurchase is given below.
        billing.setPurchase("sub_basic_1m", "purchase-token");
        AtomicReference<Result<Boolean>> bought = new AtomicReference<>();
        billing.purchase("sub_basic_1m", "device", typed.instance(Activity.class),
                (result, item) -> { bought.set(result); return null; });
        AtomicReference<Result<Boolean>> verified = new AtomicReference<>();

        policy.verifyPurchase("sub_basic_1m", "purchase-token", verified::set);

        // The purchase result is read without waiting, so its callback is expected to have run by
        // now. Verification is awaited, must succeed as a call yet answer false, and leaves BASIC
        // locked.
        assertTrue(bought.get().isSuccess());
        assertTrue(await(verified).isSuccess());
        assertFalse(verified.get().getResult());
        assertFalse(policy.hasAccess(Tier.BASIC));
    }
}
