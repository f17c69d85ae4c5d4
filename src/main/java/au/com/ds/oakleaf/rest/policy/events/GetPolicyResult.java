/*
 * Parses a get-policy response whose only code is OK: code and time from the top-level object,
 * then the optional "policy" object into a PolicyDetails. setSignature forwards to that policy.
 */
package au.com.ds.oakleaf.rest.policy.events;

import au.com.ds.oakleaf.rest.events.GenericResult;
import au.com.ds.oakleaf.rest.policy.PolicyDetails;
import au.com.ds.oakleaf.rest.policy.PolicyDetailsKt;

import net.minidev.json.JSONNavi;

import java.util.Date;

public class GetPolicyResult extends GenericResult<GetPolicyResult.Code> {
    private PolicyDetails policy;

    public enum Code {
        OK
    }

    protected GetPolicyResult() {
        // Starts with OK, the single Code value.
        setCode(GetPolicyResult.Code.OK);
    }

    public GetPolicyResult(JSONNavi json) {
        // "time" must be a Long for the unboxing cast, and any "code" other than OK makes valueOf
        // throw.
        super(GetPolicyResult.Code.valueOf(json.get("code").toString()), new Date((long) json.get("time")));

        setCode(Code.OK);

        // A missing "policy" leaves the field null, and setSignature then cannot be used.
        json.at("policy");
        if (!json.hasFailure()) {
            policy = PolicyDetailsKt.fromJson(json);
        }
    }

    public PolicyDetails getPolicy() {
        return policy;
    }

    public void setPolicy(PolicyDetails policy) {
        this.policy = policy;
    }

    /**
     * Needs a parsed or set policy, and replaces that PolicyDetails' signature in place.
     */
    public void setSignature(String signature) {
        policy.setSignature(signature);
    }

    @Override
    public String toString() {
        return "GetPolicyResult{" +
                "code=" + getCode() +
                ", time=" + getTime() +
                ", policy=" + policy +
                '}';
    }
}
