package au.com.ds.app

import au.com.ds.ma.events.TaskRunner
import com.b.a.a.g

/**
 * Fixes the type argument to TaskRunner; the constructor is internal to this module.
 */
class ScannerConfigToken internal constructor(): g<TaskRunner>()
