/*
 * Parses a purchase-verification response into one of three Code values, a Date from "time" and an
 * optional PolicyDetails from "policy".
 */
package au.com.ds.oakleaf.rest.policy.events;

import au.com.ds.oakleaf.rest.events.GenericResult;
import au.com.ds.oakleaf.rest.policy.PolicyDetails;
import au.com.ds.oakleaf.rest.policy.PolicyDetailsKt;

import net.minidev.json.JSONNavi;

import java.util.Date;

public class VerifyPurchaseResult extends GenericResult<VerifyPurchaseResult.Code> {
    private PolicyDetails policy;

    public enum Code {
        OK,
        POLICY_NOT_FOUND,
        INVALID_REQUEST
    }

    protected VerifyPurchaseResult() {
    }

    public VerifyPurchaseResult(JSONNavi json) {
        // A "code" other than OK, POLICY_NOT_FOUND or INVALID_REQUEST, or a "time" that is not a
        // Long, throws during construction.
        super(Code.valueOf(json.get("code").toString()), new Date((long) json.get("time")));

        // A missing "policy" leaves the field null instead of failing the whole result.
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

    @Override
    public String toString() {
        return "VerifyPurchaseResult{" +
                "code=" + getCode() +
                ", time=" + getTime() +
                ", policy=" + policy +
                '}';
    }
}
