/*
 * Immutable description that links a PolicyOptionType to a raw product id, a cycle and a level.
 * SubscriptionProductInfoKt builds lists of these from JSON and looks an entry up by option type.
 * equals and hashCode compare all four fields.
 */
package au.com.ds.oakleaf.rest.policy.events;

import kotlin.jvm.internal.Intrinsics;

import au.com.ds.oakleaf.rest.policy.PolicyOptionType;

public final class SubscriptionProductInfo {

    /**
     * Checked non-null in the constructor. getProductInfo matches entries on this field.
     */
    private final PolicyOptionType policyOption;
    /**
     * Checked non-null. The parser falls back to "" when the JSON has no string id.
     */
    private final String rawProductId;
    /**
     * The parser sets this to 1 when the JSON gives no Integer cycle.
     */
    private final int cycle;
    /**
     * The parser sets this to 1 when the JSON gives no Integer level.
     */
    private final int level;

    public SubscriptionProductInfo(PolicyOptionType policyOption, String rawProductId, int cycle, int level) {
        Intrinsics.checkParameterIsNotNull(policyOption, "policyOption");
        Intrinsics.checkParameterIsNotNull(rawProductId, "rawProductId");
        this.policyOption = policyOption;
        this.rawProductId = rawProductId;
        this.cycle = cycle;
        this.level = level;
    }

    public final PolicyOptionType getPolicyOption() {
        return this.policyOption;
    }

    public final String getRawProductId() {
        return this.rawProductId;
    }

    public final int getCycle() {
        return this.cycle;
    }

    public final int getLevel() {
        return this.level;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof SubscriptionProductInfo) {
            SubscriptionProductInfo other = (SubscriptionProductInfo) obj;
            if (Intrinsics.areEqual(this.policyOption, other.policyOption)) {
                if (Intrinsics.areEqual((Object) this.rawProductId, (Object) other.rawProductId)) {
                    // The objects are equal only when option, product id, cycle and level all
                    // match. The byte flags are 1 for same and 0 for different.
                    byte sameCycle = this.cycle == other.cycle?(byte)1:(byte)0;
                    if (sameCycle != 0) {
                        byte sameLevel = this.level == other.level?(byte)1:(byte)0;
                        if (sameLevel != 0) {
                            return true;
                        }
                    }
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Computes ((option*31 + productId)*31 + cycle)*31 + level. For example, with option hash h,
     * product id hash p, cycle 1 and level 2 the result is ((h*31 + p)*31 + 1)*31 + 2, and int
     * overflow wraps around.
     */
    public int hashCode() {
        PolicyOptionType option = this.policyOption;
        int result = option != null?option.hashCode():0;
        int shifted = result * 31;
        String productId = this.rawProductId;
        int hash = shifted + (productId != null?productId.hashCode():0);
        hash = hash * 31 + this.cycle;
        hash = hash * 31 + this.level;
        return hash;
    }

    public String toString() {
        return "SubscriptionProductInfo(policyOption=" + this.policyOption + ", rawProductId=" + this.rawProductId + ", cycle=" + this.cycle + ", level=" + this.level + ")";
    }
}
