/*
 * Runs every server call on one background thread, stores each returned policy through setPolicy,
 * and posts callback results back to the main thread. setPolicy records whether the signature
 * verified and announces each change on the event bus; the option, trial and access queries read
 * only a verified policy. The token sent by the update, trial and purchase calls comes from the
 * held policy, so before any policy is held they send null.
 */
package au.com.ds.ma.device;

import android.os.Handler;
import android.os.Looper;

import au.com.ds.common.Result;
import au.com.ds.ma.events.AppEventBus;
import au.com.ds.ma.events.PolicyChangedEvent;
import au.com.ds.ma.events.RefreshAdsEvent;
import au.com.ds.ma.network.AppHttpClient;
import au.com.ds.oakleaf.license.LicenseVerifier;
import au.com.ds.oakleaf.rest.policy.Option;
import au.com.ds.oakleaf.rest.policy.PolicyDetails;
import au.com.ds.oakleaf.rest.policy.PolicyOptionType;
import au.com.ds.oakleaf.rest.policy.PolicyTrialStatus;
import au.com.ds.oakleaf.rest.policy.events.CheckUpdateParams;
import au.com.ds.oakleaf.rest.policy.events.CheckUpdateResult;
import au.com.ds.oakleaf.rest.policy.events.RequestTrialParams;
import au.com.ds.oakleaf.rest.policy.events.RequestTrialResult;
import au.com.ds.oakleaf.rest.policy.events.SubscriptionProductInfo;
import au.com.ds.oakleaf.rest.policy.events.VerifyPurchaseParams;
import au.com.ds.oakleaf.rest.policy.events.VerifyPurchaseResult;
import au.com.ds.oakleaf.util.Callback;

import com.github.salomonbrys.kodein.TKodein;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The device's policy from the policy server (callers also name it PolicyService): fetched with
 * DeviceIdProvider's parameters and checked against the signer key. Only a policy whose signature
 * verifies grants options; access, purchases and the trial status are answered from those.
 */
public class PolicyManager {
    private static final Logger log = LoggerFactory.getLogger(PolicyManager.class);

    private final AppHttpClient httpClient;
    private final DeviceIdProvider deviceIdProvider;
    private final AppEventBus eventBus;
    /**
     * One worker thread runs tasks one at a time in submission order, so setPolicy calls from
     * overlapping requests never interleave.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread built the
     * manager.
     */
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    /**
     * Can hold a policy whose signature failed; verified is true only when policy is non-null and
     * its signature checked out.
     */
    private PolicyDetails policy;
    private boolean verified;
    /**
     * Starts empty and is replaced only by a non-null product list from checkSubscriptions.
     */
    private List<SubscriptionProductInfo> products = new ArrayList<>();

    /**
     * All three dependencies are resolved once, here, and kept for the manager's lifetime.
     */
    public PolicyManager(TKodein injector) {
        httpClient = injector.instance(AppHttpClient.class);
        deviceIdProvider = injector.instance(DeviceIdProvider.class);
        eventBus = injector.instance(AppEventBus.class);
    }

    /** Fetches the current policy; the result tells whether a verified policy is held. */
    public void refreshPolicy(final Callback<Result<Boolean>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    // An exception from building the parameters, the fetch or setPolicy leaves
                    // success false, and a failed fetch keeps the previous policy.
                    setPolicy(httpClient.policyGetCurrent(deviceIdProvider.createPolicyParams()).getPolicy());
                    success = true;
                } catch (Exception e) {
                    log.error("Error fetching the policy", e);
                }
                // The value is verified, not success: a fetched policy with a bad signature
                // answers success true, value false.
                answer(callback, new Result<>(success, verified));
            }
        });
    }

    /** Asks the server for an updated policy and the subscription products. */
    public void checkSubscriptions(final Callback<Result<Boolean>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    CheckUpdateResult result = httpClient.policyCheckUpdate(new CheckUpdateParams(token(), null));
                    // A null product list keeps the products already held.
                    if (result.getProducts() != null) {
                        products = result.getProducts();
                    }
                    if (result.getCode() == CheckUpdateResult.Code.OK_UPDATED && result.getPolicy() != null) {
                        setPolicy(result.getPolicy());
                    }
                    // Any code except POLICY_NOT_FOUND counts as success, even when no policy came
                    // back, for example a code other than OK_UPDATED.
                    success = result.getCode() != CheckUpdateResult.Code.POLICY_NOT_FOUND;
                } catch (Exception e) {
                    log.error("Error checking subscriptions", e);
                }
                answer(callback, new Result<>(success, verified));
            }
        });
    }

    public void requestTrial() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // No callback: the outcome is seen only through the events setPolicy posts,
                    // and failures are only logged.
                    RequestTrialResult result = httpClient.policyRequestTrial(
                            new RequestTrialParams(token(), PolicyOptionType.trial_pass));
                    if (result.getCode() == RequestTrialResult.Code.OK_UPDATED && result.getPolicy() != null) {
                        setPolicy(result.getPolicy());
                    }
                } catch (Exception e) {
                    log.error("Error requesting a trial", e);
                }
            }
        });
    }

    /** The result is whether the server verified the purchase and the policy it sent grants it. */
    public void verifyPurchase(final String purchaseInfo, final String signature,
                               final Callback<Result<Boolean>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                boolean purchased = false;
                try {
                    VerifyPurchaseResult result = httpClient.policyVerifyPurchase(
                            new VerifyPurchaseParams(token(), purchaseInfo, signature));
                    // Success means the server answered; when its code is not OK, purchased stays
                    // false.
                    success = true;
                    if (result.getCode() == VerifyPurchaseResult.Code.OK && result.getPolicy() != null) {
                        setPolicy(result.getPolicy());
                        // Reads the verified flag of the policy set on the line above.
                        purchased = hasAccess(Tier.BASIC);
                    }
                } catch (Exception e) {
                    log.error("Error verifying a purchase", e);
                }
                answer(callback, new Result<>(success, purchased));
            }
        });
    }

    public PolicyDetails getPolicy() {
        return policy;
    }

    public boolean hasPolicy() {
        return policy != null;
    }

    public boolean hasAccess(Tier tier) {
        for (PolicyOptionType type : PolicyOptionType.values()) {
            if (isOptionPurchased(type)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasTier(Tier tier) {
        return hasAccess(tier);
    }

    public boolean hasPolicy(Tier tier) {
        return hasAccess(tier);
    }

    public List<SubscriptionProductInfo> getProducts() {
        return products;
    }

    /** The option of a verified policy, or null. */
    public Option getOption(PolicyOptionType type) {
        if (!verified) {
            return null;
        }
        // verified implies policy is non-null, so this loop is reached only with a policy; the
        // first option with a matching id wins.
        for (Option option : policy.getOptions()) {
            if (option.getId() == type) {
                return option;
            }
        }
        return null;
    }

    /** Whether a verified policy holds the option, unexpired. */
    public boolean isOptionPurchased(PolicyOptionType type) {
        Option option = getOption(type);
        // A null expiry means no end date; after() is strict, so an option expiring at this exact
        // instant counts as expired.
        return option != null && (option.getExpires() == null || option.getExpires().after(new Date()));
    }

    public PolicyTrialStatus getTrialStatus() {
        Option trial = getOption(PolicyOptionType.trial_pass);
        // For example: no trial option, or an unverified policy, gives AVAILABLE; expiry tomorrow
        // gives ACTIVE; expiry yesterday gives ENDED.
        if (trial == null) {
            return PolicyTrialStatus.AVAILABLE;
        }
        return isOptionPurchased(PolicyOptionType.trial_pass) ? PolicyTrialStatus.ACTIVE : PolicyTrialStatus.ENDED;
    }

    private synchronized void setPolicy(PolicyDetails details) {
        policy = details;
        // The policy is stored even when verification fails; hasPolicy then returns true while
        // getOption returns null.
        verified = details != null && LicenseVerifier.verify(details.toSignatureString(), details.getSignature());
        // Both events are posted on the worker thread on every call, whether or not the signature
        // verified.
        eventBus.post(new PolicyChangedEvent());
        eventBus.post(new RefreshAdsEvent());
    }

    private String token() {
        // Null until a policy has been set; a later setPolicy with null makes it null again.
        return policy == null ? null : policy.getToken();
    }

    private void answer(final Callback<Result<Boolean>> callback, final Result<Boolean> result) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread after the worker task has finished its request.
                callback.call(result);
            }
        });
    }
}
