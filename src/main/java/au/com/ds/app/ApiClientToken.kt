package au.com.ds.app

import au.com.ds.ma.store.SyncPreferences
import com.b.a.a.g

/**
 * Subclass bound to SyncPreferences; instances can only be created within this module.
 */
class ApiClientToken internal constructor(): g<SyncPreferences>()
