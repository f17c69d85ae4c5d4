/*
 * Kodein TypeReference that captures StartupController for use as a binding type.
 */
package au.com.ds.app

import com.github.salomonbrys.kodein.TypeReference

class StartupControllerTypeToken internal constructor() : TypeReference<StartupController>()
