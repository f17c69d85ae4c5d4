package au.com.ds.oakleaf.rest.policy;

import a.d.b.i;
import a.d.b.q;

import b.a.a.d;
import b.a.a.e;

import java.util.Date;
import java.util.List;

/**
 * A policy made of deviceId, token, signature and options. Only signature can change after
 * construction.
 */
public final class PolicyDetails {
    private final String deviceId;
    private final String token;
    private String signature;
    private final List<Option> options;

    public PolicyDetails(String deviceId, String token, String signature, List<Option> options) {
        i.b(deviceId, "deviceId");
        i.b(token, "token");
        i.b(signature, "signature");
        i.b(options, "options");
        this.deviceId = deviceId;
        this.token = token;
        this.signature = signature;
        this.options = options;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    /**
     * Returns the stored list itself, not a copy. PolicyDetailsKt.fromJson fills the options
     * through this getter.
     */
    public final List<Option> getOptions() {
        return this.options;
    }

    public final String getSignature() {
        return this.signature;
    }

    public final String getToken() {
        return this.token;
    }

    public final void setSignature(String signature) {
        i.b(signature, "<set-?>");
        this.signature = signature;
    }

    /**
     * Leaves out signature, so this text is the same before and after setSignature.
     */
    public final String toSignatureString() {
        return "PolicyDetails{deviceId='" + this.deviceId + "', token='" + this.token + "', options=" + this.options + '}';
    }

    /**
     * Options are written in list order. The id is written with name(), and expires is written as
     * epoch milliseconds or null. PolicyDetailsKt.fromJson reads both of these back.
     */
    public final d<e> toJson() {
        d<e> json = d.b().a("deviceId", this.deviceId).a("token", this.token).a("signature", this.signature);

        json.a("options").m();

        q.b_2 optionCounter = new q.b_2();
        optionCounter.a = 0;

        for (Option option : this.options) {
            json.a(optionCounter.a++).a("id", option.getId().name());
            Date expires = option.getExpires();
            json.a("expires", (Number) (expires != null ? expires.getTime() : null));
            json.q();
        }

        d<e> root = json.d();
        i.a(root, "json.root()");
        return root;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other instanceof PolicyDetails) {
            PolicyDetails another = (PolicyDetails) other;
            if (i.a((Object) this.deviceId, (Object) another.deviceId)) {
                if (i.a((Object) this.token, (Object) another.token)) {
                    if (i.a((Object) this.signature, (Object) another.signature) &&
                            i.a(this.options, another.options)) {
                        return true;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * Combines the four field hashes as ((d * 31 + t) * 31 + s) * 31 + o. For example, hashes 1,
     * 2, 3 and 4 give ((31 + 2) * 31 + 3) * 31 + 4 = 31810.
     */
    public int hashCode() {
        String deviceId = this.deviceId;
        int deviceHash = (deviceId != null ? deviceId.hashCode() : 0) * 31;
        String text = this.token;
        int tokenHash = (deviceHash + (text != null ? text.hashCode() : 0)) * 31;
        text = this.signature;
        int signatureHash = (tokenHash + (text != null ? text.hashCode() : 0)) * 31;
        List options = this.options;
        return signatureHash + (options != null ? options.hashCode() : 0);
    }

    public String toString() {
        return "PolicyDetails(deviceId=" + this.deviceId + ", token=" + this.token + ", signature=" + this.signature + ", options=" + this.options + ")";
    }
}
