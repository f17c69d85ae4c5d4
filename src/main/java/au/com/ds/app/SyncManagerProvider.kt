package au.com.ds.app

import au.com.ds.ma.sync.SyncManager
import com.b.a.a.d

/**
 * Every invocation creates a new SyncManager from the injector's current activity.
 */
internal object SyncManagerProvider : (d) -> SyncManager {
    override fun invoke(scope: d): SyncManager {
        return SyncManager(Injector.instance().activity())
    }
}
