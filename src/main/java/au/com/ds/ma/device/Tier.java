package au.com.ds.ma.device;

/**
 * Access tiers a policy can grant (callers also name it PolicyTier).
 */
public enum Tier {
    BASIC
}
