package au.com.ds.app

import au.com.ds.ma.store.NotesDataStore
import com.b.a.a.g

/**
 * Despite the name, the captured type is NotesDataStore, not Note.
 */
class NoteTypeToken internal constructor() : g<NotesDataStore>()
