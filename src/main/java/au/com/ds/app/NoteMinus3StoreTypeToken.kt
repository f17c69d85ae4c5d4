package au.com.ds.app

import au.com.ds.ma.store.NotesDataStore
import com.github.salomonbrys.kodein.TypeReference

/**
 * Keeps NotesDataStore reflectable for the lookup that fetches note -3.
 */
class NoteMinus3StoreTypeToken internal constructor() : TypeReference<NotesDataStore>()
