package au.com.ds.oakleaf.rest.policy.events;

import au.com.ds.oakleaf.rest.events.FollowUpParams;

import b.a.a.d;

/**
 * Purchase verification request. purchaseInfo and signature are passed through unchanged.
 */
public class VerifyPurchaseParams extends FollowUpParams {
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

    public d toJson() {
        d json = d.b()
                .a("time", getTime().getTime())
                .a("token", getToken())
                .a("purchaseInfo", purchaseInfo)
                .a("signature", signature)
                .d();

        return json;
    }

    /**
     * Lists only purchaseInfo and signature. Neither time nor token appears in this text.
     */
    @Override
    public String toString() {
        return "VerifyPurchaseParams{" +
                "purchaseInfo='" + purchaseInfo + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }
}
