package au.com.ds.app

import au.com.ds.ma.dialog.Dialogs
import com.b.a.a.g

/**
 * Captures Dialogs as the type argument, retrievable at runtime through reflection.
 */
class CastTypeToken internal constructor() : g<Dialogs>()
