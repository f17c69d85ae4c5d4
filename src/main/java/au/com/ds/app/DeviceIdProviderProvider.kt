/*
 * Kodein provider that creates a new DeviceIdProvider on each call from
 * ActivityBindings.instance().registeredClient(). The scope is unused.
 */
package au.com.ds.app

import au.com.ds.ma.device.DeviceIdProvider
import com.github.salomonbrys.kodein.Kodein

internal object DeviceIdProviderProvider : (Kodein) -> DeviceIdProvider {
    override fun invoke(scope: Kodein): DeviceIdProvider {
        return DeviceIdProvider(ActivityBindings.instance().registeredClient())
    }
}
