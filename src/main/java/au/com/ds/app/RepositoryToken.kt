package au.com.ds.app

import au.com.ds.ma.device.DeviceIdProvider
import com.b.a.a.g

/**
 * Subclass bound to DeviceIdProvider; instances can only be created within this module.
 */
class RepositoryToken internal constructor(): g<DeviceIdProvider>()
