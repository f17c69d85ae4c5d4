package au.com.ds.app

import au.com.ds.ma.navigation.TierResolver
import com.b.a.a.g

/**
 * Subclassing fixes TierResolver so its type survives erasure at runtime.
 */
class TierResolverTypeToken internal constructor() : g<TierResolver>()
