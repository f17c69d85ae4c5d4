/*
 * Captures ProductCatalog as a runtime-readable type for Kodein bindings and lookups.
 */
package au.com.ds.app

import au.com.ds.ma.device.product.ProductCatalog
import com.github.salomonbrys.kodein.TypeReference

class ProductCatalogTypeToken internal constructor(): TypeReference<ProductCatalog>()
