package au.com.ds.app

import au.com.ds.ma.sync.CloudSignIn
import com.b.a.a.d

/**
 * Reads the registered client on each call, so sign-in uses the current one.
 */
internal object CacheFactory: Function1<d, CloudSignIn> {
  override fun invoke(p1: d): CloudSignIn {
    return CloudSignIn(ActivityBindings.instance().registeredClient())
  }
}
