package au.com.ds.app

import au.com.ds.ma.navigation.LaunchStore
import com.b.a.a.d

/**
 * Builds a fresh LaunchStore per call using the injector's current activity.
 */
internal object LaunchStoreProvider : (d) -> LaunchStore {
    override fun invoke(scope: d): LaunchStore {
        return LaunchStore(Injector.instance().activity())
    }
}
