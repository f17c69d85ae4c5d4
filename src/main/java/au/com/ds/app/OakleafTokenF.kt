package au.com.ds.app

import au.com.ds.oakleaf.model.Note
import com.b.a.a.g

/**
 * Shares the Note type argument with tokens A to E; only the name differs.
 */
class OakleafTokenF internal constructor(): g<Note>()
