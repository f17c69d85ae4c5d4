package au.com.ds.app

import au.com.ds.ma.store.NotesDataStore
import com.b.a.a.g

/**
 * Keeps NotesDataStore reflectable for the lookup that fetches note -1.
 */
class NoteMinus1StoreTypeToken internal constructor() : g<NotesDataStore>()
