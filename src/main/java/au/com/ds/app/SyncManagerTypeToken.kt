package au.com.ds.app

import au.com.ds.ma.sync.SyncManager
import com.github.salomonbrys.kodein.TypeReference

/**
 * Fixes the type argument to SyncManager; only this module can construct it.
 */
class SyncManagerTypeToken internal constructor(): TypeReference<SyncManager>()
