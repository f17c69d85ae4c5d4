package au.com.ds.app

import au.com.ds.oakleaf.model.Note
import com.github.salomonbrys.kodein.TypeReference

/**
 * Same Note type argument as its siblings; the class name is the only difference.
 */
class OakleafTokenE internal constructor(): TypeReference<Note>()
