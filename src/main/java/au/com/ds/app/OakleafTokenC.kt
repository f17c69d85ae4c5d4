package au.com.ds.app

import au.com.ds.oakleaf.model.Note
import com.github.salomonbrys.kodein.TypeReference

/**
 * Identical in type argument to the other Oakleaf tokens; only the name distinguishes it.
 */
class OakleafTokenC internal constructor(): TypeReference<Note>()
