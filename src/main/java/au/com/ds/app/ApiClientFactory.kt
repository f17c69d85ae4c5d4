package au.com.ds.app

import au.com.ds.ma.store.SyncPreferences
import com.b.a.a.d

/**
 * Builds SyncPreferences from the client registered in ActivityBindings; argument unused.
 */
internal object ApiClientFactory : Function1<d, SyncPreferences> {
  override fun invoke(p1: d) =
    SyncPreferences(ActivityBindings.instance().registeredClient())
}
