/*
 * Request parameters for checking a purchase. The token and time come from FollowUpParams, and the
 * purchase info and its signature are added as strings. toJson writes them as one flat object with
 * the keys time, token, purchaseInfo and signature.
 */
package au.com.ds.oakleaf.rest.policy.events;

import au.com.ds.oakleaf.rest.events.FollowUpParams;

import net.minidev.json.JSONNavi;

public class VerifyPurchaseParams extends FollowUpParams {
    /**
     * The default constructor leaves this and signature null until the setters run.
     */
    private String purchaseInfo;
    private String signature;

    public VerifyPurchaseParams() {
    }

    public VerifyPurchaseParams(String token, String purchaseInfo, String signature) {
        setToken(token);
        this.purchaseInfo = purchaseInfo;
        this.signature = signature;
    }

    public String getPurchaseInfo() {
        return purchaseInfo;
    }

    public void setPurchaseInfo(String purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public JSONNavi toJson() {
        // Time is written as the millisecond value of getTime(), so a time must be set before this
        // call.
        JSONNavi json = JSONNavi.newInstanceObject()
                .set("time", getTime().getTime())
                .set("token", getToken())
                .set("purchaseInfo", purchaseInfo)
                .set("signature", signature)
                .root();

        return json;
    }

    @Override
    public String toString() {
        return "VerifyPurchaseParams{" +
                "purchaseInfo='" + purchaseInfo + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }
}
