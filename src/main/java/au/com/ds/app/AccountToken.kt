package au.com.ds.app

import au.com.ds.ma.sync.SyncManager
import com.b.a.a.g

/**
 * Fixes the type argument to SyncManager; only this module can construct it.
 */
class AccountToken internal constructor(): g<SyncManager>()
