package au.com.ds.app

import au.com.ds.ma.store.NotesDataStore
import com.github.salomonbrys.kodein.TypeReference

/**
 * Keeps NotesDataStore reflectable for the lookup that fetches note -1001.
 */
class NewNoteStoreTypeToken internal constructor() : TypeReference<NotesDataStore>()
