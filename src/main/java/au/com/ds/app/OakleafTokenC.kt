package au.com.ds.app

import au.com.ds.oakleaf.model.Note
import com.b.a.a.g

/**
 * Identical in type argument to the other Oakleaf tokens; only the name distinguishes it.
 */
class OakleafTokenC internal constructor(): g<Note>()
