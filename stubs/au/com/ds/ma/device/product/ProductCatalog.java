/*
 * Billing stand-in (the platform's in-app billing cannot be had here): the store's catalog of
 * products with their prices. The stand-in store lists no prices.
 */
package au.com.ds.ma.device.product;

import au.com.ds.ma.policy.bill.CatalogItem;

import com.github.salomonbrys.kodein.TKodein;

public class ProductCatalog {

    public ProductCatalog(TKodein injector) {
    }

    /** The product with its price, or null when the store does not list it. */
    public CatalogItem priceOf(String productId) {
        return null;
    }
}
