/*
 * Three-way status value whose ordinals follow declaration order, so AVAILABLE is 0 and ENDED is
 * 2.
 */
package au.com.ds.oakleaf.rest.policy;

public enum PolicyTrialStatus {
    AVAILABLE,
    ACTIVE,
    ENDED
}
