/*
 * Kodein provider that creates a new LaunchStore on each call from
 * ActivityBindings.instance().registeredClient(), ignoring its scope.
 */
package au.com.ds.app

import au.com.ds.ma.navigation.LaunchStore
import com.github.salomonbrys.kodein.Kodein

internal object LaunchStoreProvider : (Kodein) -> LaunchStore {
    override fun invoke(scope: Kodein): LaunchStore {
        return LaunchStore(ActivityBindings.instance().registeredClient())
    }
}
