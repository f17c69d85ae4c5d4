/*
 * Kodein provider that creates a new ProductCatalog on each call from
 * ActivityBindings.instance().registeredClient(). The scope argument is unused.
 */
package au.com.ds.app

import au.com.ds.ma.device.product.ProductCatalog
import com.github.salomonbrys.kodein.Kodein

internal object ProductCatalogProvider : (Kodein) -> ProductCatalog {
    override fun invoke(scope: Kodein): ProductCatalog {
        return ProductCatalog(ActivityBindings.instance().registeredClient())
    }
}
