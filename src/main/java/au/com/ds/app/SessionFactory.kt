package au.com.ds.app

import au.com.ds.ma.navigation.TierResolver
import com.b.a.a.d

/**
 * Wraps the currently registered client from ActivityBindings; the argument is unused.
 */
internal object SessionFactory : Function1<d, TierResolver> {
  override fun invoke(p1: d): TierResolver {
    return TierResolver(ActivityBindings.instance().registeredClient())
  }
}
