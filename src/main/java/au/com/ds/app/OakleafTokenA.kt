package au.com.ds.app

import au.com.ds.oakleaf.model.Note
import com.b.a.a.g

/**
 * Shares the Note type argument with tokens B through F; only the class name differs.
 */
class OakleafTokenA internal constructor(): g<Note>()
