/*
 * Walks the trial offer and the price list against a local CloudServer and checks that neither
 * grants access. setUp points the app at the server through the au.com.ds.app.endpoint property,
 * and AppWiring then supplies PolicyManager and TrialOfferPresenter. The policy is refreshed
 * first, the trial is accepted, prices are loaded, and the first clickable view in the price
 * dialog is tapped. Afterwards the policy is still held with no BASIC tier, the trial is still
 * available, and no toast has appeared.
 */
package au.com.ds.ma.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import au.com.ds.common.Result;
import au.com.ds.ma.device.PolicyManager;
import au.com.ds.ma.device.Tier;
import au.com.ds.ma.navigation.AppWiring;
import au.com.ds.oakleaf.rest.policy.PolicyTrialStatus;
import au.com.ds.stub.server.CloudServer;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrialOfferPresenterTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = new CloudServer(0).start();
        System.setProperty("au.com.ds.app.endpoint", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("au.com.ds.app.endpoint");
        server.stop();
    }

    /**
     * Up to 1000 rounds of a 10 ms sleep plus a looper idle, about 10 s. If done is still false
     * after that, the final assert fails.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theTrialOfferAndThePriceListUnlockNothing() throws Exception {
        AppWiring app = new AppWiring();
        PolicyManager policy = app.get(PolicyManager.class);
        AtomicReference<Result<Boolean>> refreshed = new AtomicReference<>();
        // Only the arrival of the refresh is awaited; its content is not checked here.
        policy.refreshPolicy(refreshed::set);
        await(() -> refreshed.get() != null);
        TrialOfferPresenter offer = app.get(TrialOfferPresenter.class);

        offer.showTrialOffer(false);
        AlertDialog trial = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Accepting the trial; the checks at the end show the trial status is still AVAILABLE
        // afterwards.
        trial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        offer.loadPrices();
        // Waits until the latest dialog is neither the trial dialog nor a ProgressDialog, which
        // skips any progress dialog shown while prices load.
        await(() -> {
            Dialog latest = ShadowAlertDialog.getLatestDialog();
            return latest != trial && !(latest instanceof ProgressDialog);
        });
        AlertDialog prices = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Taps the first view with a click listener in the price dialog's custom area, in
        // depth-first order.
        firstClickable(prices.findViewById(android.R.id.custom)).performClick();
        ShadowLooper.idleMainLooper();

        // The price dialog closes after the tap, yet the policy is unchanged and no toast was
        // shown.
        assertFalse(prices.isShowing());
        assertTrue(policy.hasPolicy());
        assertFalse(policy.hasAccess(Tier.BASIC));
        assertEquals(PolicyTrialStatus.AVAILABLE, policy.getTrialStatus());
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * The view itself is checked before its children, so a clickable container wins over its own
     * buttons. Returns null when nothing in the tree has a listener.
     */
    private static View firstClickable(View view) {
        if (view.hasOnClickListeners()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstClickable(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
