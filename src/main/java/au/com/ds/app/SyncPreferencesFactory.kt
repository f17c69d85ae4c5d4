/*
 * Builds new SyncPreferences per call from ActivityBindings.instance().registeredClient(); the
 * Kodein argument is unused.
 */
package au.com.ds.app

import au.com.ds.ma.store.SyncPreferences
import com.github.salomonbrys.kodein.Kodein

internal object SyncPreferencesFactory : Function1<Kodein, SyncPreferences> {
  override fun invoke(p1: Kodein) =
    SyncPreferences(ActivityBindings.instance().registeredClient())
}
