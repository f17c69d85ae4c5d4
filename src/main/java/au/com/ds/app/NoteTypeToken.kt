package au.com.ds.app

import au.com.ds.ma.store.NotesDataStore
import com.github.salomonbrys.kodein.TypeReference

/**
 * Despite the name, the captured type is NotesDataStore, not Note.
 */
class NoteTypeToken internal constructor() : TypeReference<NotesDataStore>()
