/*
 * Immutable value holding three URL strings, with equality, hashing and text form all built from
 * the three fields.
 */
package au.com.ds.app;

import kotlin.jvm.internal.Intrinsics;

public final class CoreParams {

    private final String policyUrl;
    private final String cloudUrl;
    private final String filexUrl;

    /**
     * Each argument is checked for null, and the call throws before any field is set, so every
     * instance holds three non-null strings.
     */
    public CoreParams(String policyUrl, String cloudUrl, String filexUrl) {
        Intrinsics.checkParameterIsNotNull(policyUrl, "policyUrl");
        Intrinsics.checkParameterIsNotNull(cloudUrl, "cloudUrl");
        Intrinsics.checkParameterIsNotNull(filexUrl, "filexUrl");

        this.policyUrl = policyUrl;
        this.cloudUrl = cloudUrl;
        this.filexUrl = filexUrl;
    }

    public final String getPolicyUrl() {
        return this.policyUrl;
    }

    public final String getCloudUrl() {
        return this.cloudUrl;
    }

    public final String getFilexUrl() {
        return this.filexUrl;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CoreParams) {
                CoreParams params = (CoreParams) other;
                if (Intrinsics.areEqual(this.policyUrl, params.policyUrl) && Intrinsics.areEqual(this.cloudUrl, params.cloudUrl) && Intrinsics.areEqual(this.filexUrl, params.filexUrl)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        String value = this.policyUrl;
        // Folds the three hashes with multiplier 31, giving (h(policyUrl) * 31 + h(cloudUrl)) * 31
        // + h(filexUrl), where a null field counts as 0. Objects that are equal match on all three
        // fields, so they get the same hash.
        int partial = (value != null ? value.hashCode() : 0) * 31;
        value = this.cloudUrl;
        int combined = (partial + (value != null ? value.hashCode() : 0)) * 31;
        value = this.filexUrl;
        return combined + (value != null ? value.hashCode() : 0);
    }

    public String toString() {
        return "CoreParams(policyUrl=" + this.policyUrl + ", cloudUrl=" + this.cloudUrl + ", filexUrl=" + this.filexUrl + ")";
    }
}
