package au.com.ds.app

import au.com.ds.oakleaf.model.Note
import com.github.salomonbrys.kodein.TypeReference

/**
 * Note, bound under the tag "inbox"; each folder note's binding has a token class of its own.
 */
class InboxNoteTypeToken internal constructor(): TypeReference<Note>()
