package au.com.ds.app

import au.com.ds.oakleaf.model.Note
import com.github.salomonbrys.kodein.TypeReference

/**
 * Shares the Note type argument with tokens A to E; only the name differs.
 */
class OakleafTokenF internal constructor(): TypeReference<Note>()
