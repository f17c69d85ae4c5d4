/*
 * Holds a device's policy: device id, token, signature and a list of Option entries. toJson
 * renders it as a JSON object with an "options" array, and PolicyDetailsKt.fromJson reads that
 * shape back, adding the parsed options to the list that getOptions returns. The signature is the
 * only field that can change after construction, and toSignatureString leaves it out. equals and
 * hashCode cover all four fields, comparing the options list element by element.
 */
package au.com.ds.oakleaf.rest.policy;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import net.minidev.json.JSONNavi;
import net.minidev.json.JSONObject;

import java.util.Date;
import java.util.List;

public final class PolicyDetails {
    private final String deviceId;
    private final String token;
    private String signature;
    /**
     * Stored as passed in, and getOptions returns this same list. fromJson fills it after
     * construction, so that list must be mutable.
     */
    private final List<Option> options;

    public PolicyDetails(String deviceId, String token, String signature, List<Option> options) {
        Intrinsics.checkParameterIsNotNull(deviceId, "deviceId");
        Intrinsics.checkParameterIsNotNull(token, "token");
        Intrinsics.checkParameterIsNotNull(signature, "signature");
        Intrinsics.checkParameterIsNotNull(options, "options");
        this.deviceId = deviceId;
        this.token = token;
        this.signature = signature;
        this.options = options;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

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
        Intrinsics.checkParameterIsNotNull(signature, "<set-?>");
        this.signature = signature;
    }

    /**
     * Leaves out the signature, so this text is the same before and after setSignature replaces
     * it.
     */
    public final String toSignatureString() {
        return "PolicyDetails{deviceId='" + this.deviceId + "', token='" + this.token + "', options=" + this.options + '}';
    }

    /**
     * at("options").array() turns that key into an array and moves into it. Each loop pass then
     * moves to index i, writes id and expires, and up() returns to the array. With two options the
     * result is
     * {"deviceId":…,"token":…,"signature":…,"options":[{"id":…,"expires":…},{"id":…,"expires":…}]}.
     */
    public final JSONNavi<JSONObject> toJson() {
        JSONNavi<JSONObject> json = JSONNavi.newInstanceObject().set("deviceId", this.deviceId).set("token", this.token).set("signature", this.signature);

        json.at("options").array();

        // Mutable int holder used as the next array index. It starts at 0 and advances once per
        // option.
        Ref.IntRef optionCounter = new Ref.IntRef();
        optionCounter.element = 0;

        for (Option option : this.options) {
            json.at(optionCounter.element++).set("id", option.getId().name());
            Date expires = option.getExpires();
            // Writes the expiry as epoch milliseconds, or null when the option has none, which
            // fromJson turns back into a null expiry.
            json.set("expires", (Number) (expires != null ? expires.getTime() : null));
            json.up();
        }

        // The navigator is still inside the options array at this point, so root() is needed to
        // return the whole object.
        JSONNavi<JSONObject> root = json.root();
        Intrinsics.checkExpressionValueIsNotNull(root, "json.root()");
        return root;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other instanceof PolicyDetails) {
            PolicyDetails another = (PolicyDetails) other;
            if (Intrinsics.areEqual((Object) this.deviceId, (Object) another.deviceId)) {
                if (Intrinsics.areEqual((Object) this.token, (Object) another.token)) {
                    if (Intrinsics.areEqual((Object) this.signature, (Object) another.signature) &&
                            Intrinsics.areEqual(this.options, another.options)) {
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
     * Combines the fields as ((deviceId*31 + token)*31 + signature)*31 + options, using 0 for any
     * null field. These are the same four fields that equals compares.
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
