/*
 * Billing stand-in (the platform's in-app billing cannot be had here): loads the store's catalog
 * and runs purchases. Nothing is paid: a purchase answers unsuccessful, unless a test has set one
 * with setPurchase; even then only the policy server's verification could grant access.
 */
package au.com.ds.ma.policy.bill;

import android.app.Activity;

import au.com.ds.common.Result;
import au.com.ds.ma.device.product.ProductCatalog;

import com.github.salomonbrys.kodein.TKodein;
import com.google.common.base.Optional;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function2;

public class BillingManager {
    private final ProductCatalog catalog;
    private final Map<String, String> purchases = new HashMap<>();

    public BillingManager(TKodein injector) {
        catalog = injector.instance(ProductCatalog.class);
    }

    public Optional<ProductCatalog> loadCatalog(List<?> products) {
        return Optional.of(catalog);
    }

    /** Hands the outcome and the purchase (product and token) to the callback. */
    public void purchase(String productId, String deviceId, Activity activity,
                         Function2<? super Result<Boolean>, ? super CatalogItem, ?> callback) {
        String token = purchases.get(productId);
        callback.invoke(new Result<>(token != null, token != null), new CatalogItem(productId, null, token));
    }

    /** For tests only: the store reports the product as bought with the given token. */
    public void setPurchase(String productId, String token) {
        purchases.put(productId, token);
    }
}
