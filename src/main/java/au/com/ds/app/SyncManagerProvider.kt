/*
 * Kodein provider that creates a new SyncManager on each call from
 * ActivityBindings.instance().registeredClient(), ignoring its scope.
 */
package au.com.ds.app

import au.com.ds.ma.sync.SyncManager
import com.github.salomonbrys.kodein.Kodein

internal object SyncManagerProvider : (Kodein) -> SyncManager {
    override fun invoke(scope: Kodein): SyncManager {
        return SyncManager(ActivityBindings.instance().registeredClient())
    }
}
