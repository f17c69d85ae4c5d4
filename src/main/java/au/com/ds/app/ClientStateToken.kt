package au.com.ds.app

import au.com.ds.ma.device.catalog.ProductCatalog
import com.b.a.a.g

/**
 * Fixes the type argument to ProductCatalog; the constructor is internal to this module.
 */
class ClientStateToken internal constructor(): g<ProductCatalog>()
