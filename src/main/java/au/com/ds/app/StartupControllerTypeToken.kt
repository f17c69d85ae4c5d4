package au.com.ds.app

import com.b.a.a.g

/**
 * StartupController is kept in the generic signature for runtime lookup.
 */
class StartupControllerTypeToken internal constructor() : g<StartupController>()
