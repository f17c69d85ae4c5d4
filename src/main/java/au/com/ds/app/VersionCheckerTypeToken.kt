/*
 * Kodein TypeReference that captures VersionChecker for use as a binding type.
 */
package au.com.ds.app

import com.github.salomonbrys.kodein.TypeReference

class VersionCheckerTypeToken internal constructor() : TypeReference<VersionChecker>()
