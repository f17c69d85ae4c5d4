package au.com.ds.app

import au.com.ds.oakleaf.model.Note
import com.github.salomonbrys.kodein.TypeReference

/**
 * Also bound to Note; this distinct subclass is what separates it from A, B, C, E and F.
 */
class OakleafTokenD internal constructor(): TypeReference<Note>()
