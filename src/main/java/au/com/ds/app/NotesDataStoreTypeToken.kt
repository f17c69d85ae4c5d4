/*
 * Captures NotesDataStore as a runtime-readable type for Kodein bindings and lookups.
 */
package au.com.ds.app

import au.com.ds.ma.store.NotesDataStore
import com.github.salomonbrys.kodein.TypeReference

class NotesDataStoreTypeToken internal constructor(): TypeReference<NotesDataStore>()
