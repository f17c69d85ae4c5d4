/*
 * Billing stand-in (the platform's in-app billing cannot be had here): one product of the store's
 * catalog, or a purchase of it (its token).
 */
package au.com.ds.ma.policy.bill;

public class CatalogItem {
    private final String productId;
    private final String price;
    private final String token;

    public CatalogItem(String productId, String price, String token) {
        this.productId = productId;
        this.price = price;
        this.token = token;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public String getToken() {
        return token;
    }
}
