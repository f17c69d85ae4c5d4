package au.com.ds.app

import au.com.ds.oakleaf.model.Note
import com.github.salomonbrys.kodein.TypeReference

/**
 * Uses the same Note type argument as A and C to F; the class itself differs.
 */
class OakleafTokenB internal constructor(): TypeReference<Note>()
