package au.com.ds.app

import au.com.ds.oakleaf.model.Note
import com.github.salomonbrys.kodein.TypeReference

/**
 * Shares the Note type argument with tokens B through F; only the class name differs.
 */
class OakleafTokenA internal constructor(): TypeReference<Note>()
