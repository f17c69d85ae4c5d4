/*
 * Kodein provider that ignores its scope and creates a new AppEventBus on each call.
 */
package au.com.ds.app

import au.com.ds.ma.events.AppEventBus
import com.github.salomonbrys.kodein.Kodein

internal object AppEventBusProvider : (Kodein) -> AppEventBus {
    override fun invoke(scope: Kodein): AppEventBus {
        return AppEventBus()
    }
}
