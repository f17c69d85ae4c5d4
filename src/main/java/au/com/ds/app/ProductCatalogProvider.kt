package au.com.ds.app

import au.com.ds.ma.device.product.ProductCatalog
import com.b.a.a.d

/**
 * Builds a new ProductCatalog per call from the injector's current activity.
 */
internal object ProductCatalogProvider : (d) -> ProductCatalog {
    override fun invoke(scope: d): ProductCatalog {
        return ProductCatalog(Injector.instance().activity())
    }
}
