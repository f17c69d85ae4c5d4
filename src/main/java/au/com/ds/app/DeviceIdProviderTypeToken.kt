/*
 * Captures DeviceIdProvider as a runtime-readable type for Kodein bindings and lookups.
 */
package au.com.ds.app

import au.com.ds.ma.device.DeviceIdProvider
import com.github.salomonbrys.kodein.TypeReference

class DeviceIdProviderTypeToken internal constructor(): TypeReference<DeviceIdProvider>()
