/*
 * Parses a check-update response. Code and time come from the top of the object, followed by an
 * optional "policy" object and an optional "products" array. Each of these is located starting
 * from root(), so the second lookup does not depend on where the first one left the navigator.
 */
package au.com.ds.oakleaf.rest.policy.events;

import au.com.ds.oakleaf.rest.events.GenericResult;
import au.com.ds.oakleaf.rest.policy.PolicyDetails;
import au.com.ds.oakleaf.rest.policy.PolicyDetailsKt;

import net.minidev.json.JSONNavi;

import java.util.Date;
import java.util.List;

public class CheckUpdateResult extends GenericResult<CheckUpdateResult.Code> {
    private PolicyDetails policy;
    private List<SubscriptionProductInfo> products;
    public enum Code {
        OK_UPDATED,
        OK_NOT_UPDATED,
        POLICY_NOT_FOUND
    }

    protected CheckUpdateResult() {
    }

    public CheckUpdateResult(JSONNavi json) {
        // "code" must name a Code constant, and "time" must hold a Long because the cast unboxes
        // it. Any other value throws during construction.
        super(Code.valueOf(json.get("code").toString()), new Date((long) json.get("time")));

        // If there is no "policy", the navigator reports a failure and policy stays null.
        json.root().at("policy");
        if (!json.hasFailure()) {
            policy = PolicyDetailsKt.fromJson(json);
        }

        // Products are read by listFromJson from the node just reached. If "products" is absent,
        // products stays null rather than becoming an empty list.
        json.root().at("products");
        if (!json.hasFailure()) {
            List arrProd = SubscriptionProductInfoKt.listFromJson(json);
            products = arrProd;
        }
    }

    public PolicyDetails getPolicy() {
        return policy;
    }

    public void setPolicy(PolicyDetails policy) {
        this.policy = policy;
    }

    public List<SubscriptionProductInfo> getProducts() {
        return products;
    }

    public void setProducts(List<SubscriptionProductInfo> products) {
        this.products = products;
    }

    @Override
    public String toString() {
        return "CheckUpdateResult{" +
                "policy=" + policy +
                ", products=" + products +
                '}';
    }
}
