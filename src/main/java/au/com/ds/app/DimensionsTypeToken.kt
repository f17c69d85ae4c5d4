package au.com.ds.app

import com.b.a.a.g

/**
 * Dimensions is fixed as the superclass argument, visible at runtime.
 */
class DimensionsTypeToken internal constructor() : g<Dimensions>()
