/*
 * Decides which reminder, if any, to show at the current launch count. A tier is due when the
 * count equals one of its thresholds and that tier's last-shown mark in LaunchStore is below the
 * count. Premium is checked first, then review, then sync setup, which is checked only while cloud
 * sync is off. The result is cached until the launch count changes. revokeTier stops a tier for
 * good by storing Long.MAX_VALUE, while releaseTier stores the current count, so the tier can come
 * back at its next threshold.
 */
package au.com.ds.ma.navigation;

import au.com.ds.ma.sync.CloudSignIn;

import com.github.salomonbrys.kodein.TKodein;

import java.util.Arrays;

/**
 * Handles logic of the tiers of MA.
 */
public class TierResolver
{
    public enum Tier
    {
        NONE,
        REVIEW,
        PREMIUM,
        SETUP_SYNC;
    }

    /** Thresholds per tier: review, premium, sync setup */
    private final static long[][] tierThresholds = new long[][] {
        new long[] {5, 11, 15, 35, 65},
        new long[] {1, 4, 10, 25, 60, 100},
        new long[] {8, 20, 50, 85}
    };

    private LaunchStore tierStore;
    private Tier currentTier = null;
    private long lastCheckedValue;
    private CloudSignIn licenseChecker;

    public TierResolver(TKodein injector)
    {
        tierStore = injector.instance(LaunchStore.class);
        licenseChecker =injector.instance(CloudSignIn.class);
    }

    public Tier getTier()
    {
        // For example, at count 60 premium has a threshold, so PREMIUM is chosen if its mark is
        // below 60; count 11 matches only review. binarySearch needs each threshold row sorted in
        // ascending order.
        if (currentTier == null || tierStore.getLaunchCount() != lastCheckedValue) {
            lastCheckedValue = tierStore.getLaunchCount();

            boolean premiumDue = Arrays.binarySearch(tierThresholds[1], lastCheckedValue)>=0;
            long lastShownPremium = tierStore.getReminderShown(Tier.PREMIUM.ordinal());
            if (premiumDue && lastShownPremium < lastCheckedValue) {
                currentTier = Tier.PREMIUM;
                return currentTier;
            }

            boolean reviewDue = Arrays.binarySearch(tierThresholds[0], lastCheckedValue)>=0;
            long lastShownReview = tierStore.getReminderShown(Tier.REVIEW.ordinal());
            if (reviewDue && lastShownReview < lastCheckedValue) {
                currentTier = Tier.REVIEW;
                return currentTier;
            }

            if (!licenseChecker.isCloudEnabled()) {
                boolean syncDue = Arrays.binarySearch(tierThresholds[2], lastCheckedValue)>=0;
                long lastShownSync = tierStore.getReminderShown(Tier.SETUP_SYNC.ordinal());
                if (syncDue && lastShownSync < lastCheckedValue) {
                    currentTier = Tier.SETUP_SYNC;
                    return currentTier;
                }
            }

            currentTier = Tier.NONE;
        }

        return currentTier;
    }

    public void revokeTier() {
        if (currentTier != null) {
            // No launch count is ever above Long.MAX_VALUE, so this tier is never due again.
            tierStore.setReminderShown(currentTier.ordinal(), Long.MAX_VALUE);
        }
        currentTier = Tier.NONE;
    }

    public void releaseTier() {
        if (currentTier != null && currentTier != Tier.NONE) {
            tierStore.setReminderShown(currentTier.ordinal(), lastCheckedValue);
        }
        currentTier = Tier.NONE;
    }
}
