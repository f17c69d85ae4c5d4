/*
 * Builds a new TierResolver per call from ActivityBindings.instance().registeredClient(), ignoring
 * the Kodein argument.
 */
package au.com.ds.app

import au.com.ds.ma.navigation.TierResolver
import com.github.salomonbrys.kodein.Kodein

internal object TierResolverFactory : Function1<Kodein, TierResolver> {
  override fun invoke(p1: Kodein): TierResolver {
    return TierResolver(ActivityBindings.instance().registeredClient())
  }
}
