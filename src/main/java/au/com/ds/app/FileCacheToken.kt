package au.com.ds.app

import au.com.ds.ma.store.NotesDataStore
import com.b.a.a.g

/**
 * Subclass bound to NotesDataStore; only code in this module can construct it.
 */
class FileCacheToken internal constructor(): g<NotesDataStore>()
