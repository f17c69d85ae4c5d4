package au.com.ds.app

import android.content.Context
import com.b.a.a.g

/**
 * Records Context as a concrete type argument readable through reflection.
 */
class ContextTypeToken internal constructor() : g<Context>()
