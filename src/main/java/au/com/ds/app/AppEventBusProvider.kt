package au.com.ds.app

import au.com.ds.ma.events.AppEventBus
import com.b.a.a.d

/**
 * The provider is one object; each call creates a separate AppEventBus.
 */
internal object AppEventBusProvider : (d) -> AppEventBus {
    override fun invoke(scope: d): AppEventBus {
        return AppEventBus()
    }
}
