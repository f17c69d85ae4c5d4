package au.com.ds.app

import au.com.ds.ma.device.DeviceIdProvider
import com.b.a.a.d

/**
 * Each call constructs a new DeviceIdProvider from the injector's activity.
 */
internal object DeviceIdProviderProvider : (d) -> DeviceIdProvider {
    override fun invoke(scope: d): DeviceIdProvider {
        return DeviceIdProvider(Injector.instance().activity())
    }
}
