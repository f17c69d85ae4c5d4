/*
 * Parses a trial-request response into a Code from "code", a Date from "time" and an optional
 * PolicyDetails read from "policy" by PolicyDetailsKt.fromJson.
 */
package au.com.ds.oakleaf.rest.policy.events;

import au.com.ds.oakleaf.rest.events.GenericResult;
import au.com.ds.oakleaf.rest.policy.PolicyDetails;
import au.com.ds.oakleaf.rest.policy.PolicyDetailsKt;

import net.minidev.json.JSONNavi;

import java.util.Date;

public class RequestTrialResult extends GenericResult<RequestTrialResult.Code> {
    private PolicyDetails policy;

    public enum Code {
        OK_UPDATED,
        OK_NOT_UPDATED,
        POLICY_NOT_FOUND,
        INVALID_REQUEST,
        INTERNAL_ERROR
    }

    protected RequestTrialResult() {
    }

    public RequestTrialResult(JSONNavi json) {
        // Throws if "code" names none of the five constants or if "time" is not a Long.
        super(RequestTrialResult.Code.valueOf(json.get("code").toString()), new Date((long) json.get("time")));

        // When "policy" is missing, the failure check skips parsing and policy stays null.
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
        return "RequestTrialResult{" +
                "code=" + getCode() +
                ", time=" + getTime() +
                ", policy=" + policy +
                '}';
    }
}
