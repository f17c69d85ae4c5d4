package au.com.ds.app

import au.com.ds.ma.store.NotesDataStore
import com.b.a.a.g

/**
 * Keeps NotesDataStore reflectable for the lookup that fetches note -3.
 */
class NoteMinus3StoreTypeToken internal constructor() : g<NotesDataStore>()
