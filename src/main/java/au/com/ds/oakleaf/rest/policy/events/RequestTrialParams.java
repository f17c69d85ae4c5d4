/*
 * Request parameters for asking for a trial. The token and time come from FollowUpParams, and the
 * requested PolicyOptionType is added; toJson writes all three as one flat JSON object.
 */
package au.com.ds.oakleaf.rest.policy.events;

import au.com.ds.oakleaf.rest.events.FollowUpParams;
import au.com.ds.oakleaf.rest.policy.PolicyOptionType;

import net.minidev.json.JSONNavi;

public class RequestTrialParams extends FollowUpParams {
    /**
     * Must be set before toJson, which calls option.name().
     */
    private PolicyOptionType option;

    public RequestTrialParams() {}

    public RequestTrialParams(String token, PolicyOptionType option) {
        setToken(token);
        this.option = option;
    }

    public PolicyOptionType getOption() {
        return option;
    }

    public void setOption(PolicyOptionType option) {
        this.option = option;
    }

    public JSONNavi toJson() {
        // The option is written under its constant name, so for example trial_pass becomes the
        // string "trial_pass".
        JSONNavi json = JSONNavi.newInstanceObject()
                .set("time", getTime().getTime())
                .set("token", getToken())
                .set("option", option.name())
                .root();

        return json;
    }

    @Override
    public String toString() {
        return "RequestTrialParams{" +
                "time='" + getTime() + '\'' +
                ", token='" + getToken() + '\'' +
                ", option='" + option + '\'' +
                '}';
    }
}
