/*
 * Kodein TypeReference that captures TierResolver for use as a binding type.
 */
package au.com.ds.app

import au.com.ds.ma.navigation.TierResolver
import com.github.salomonbrys.kodein.TypeReference

class TierResolverTypeToken internal constructor() : TypeReference<TierResolver>()
