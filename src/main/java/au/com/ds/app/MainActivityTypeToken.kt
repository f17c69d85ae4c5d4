/*
 * Kodein TypeReference that captures MainActivity for use as a binding type.
 */
package au.com.ds.app

import com.github.salomonbrys.kodein.TypeReference

class MainActivityTypeToken internal constructor() : TypeReference<MainActivity>()
