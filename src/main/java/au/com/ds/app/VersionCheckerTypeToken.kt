package au.com.ds.app

import com.b.a.a.g

/**
 * VersionChecker is kept as a reflectable type argument despite erasure.
 */
class VersionCheckerTypeToken internal constructor() : g<VersionChecker>()
