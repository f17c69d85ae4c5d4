package au.com.ds.app

import au.com.ds.oakleaf.model.Note
import com.github.salomonbrys.kodein.TypeReference

/**
 * Note, bound under the tag "bin"; each folder note's binding has a token class of its own.
 */
class BinNoteTypeToken internal constructor(): TypeReference<Note>()
