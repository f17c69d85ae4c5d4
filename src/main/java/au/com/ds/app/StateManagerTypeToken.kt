/*
 * Kodein TypeReference that captures StateManager for use as a binding type.
 */
package au.com.ds.app

import com.github.salomonbrys.kodein.TypeReference

class StateManagerTypeToken internal constructor() : TypeReference<StateManager>()
