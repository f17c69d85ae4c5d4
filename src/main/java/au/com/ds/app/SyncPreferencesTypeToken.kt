/*
 * Captures SyncPreferences as a runtime-readable type for Kodein bindings and lookups.
 */
package au.com.ds.app

import au.com.ds.ma.store.SyncPreferences
import com.github.salomonbrys.kodein.TypeReference

class SyncPreferencesTypeToken internal constructor(): TypeReference<SyncPreferences>()
