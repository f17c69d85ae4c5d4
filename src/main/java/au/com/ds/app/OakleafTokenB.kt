package au.com.ds.app

import au.com.ds.oakleaf.model.Note
import com.b.a.a.g

/**
 * Uses the same Note type argument as A and C to F; the class itself differs.
 */
class OakleafTokenB internal constructor(): g<Note>()
