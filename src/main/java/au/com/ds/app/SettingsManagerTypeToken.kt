/*
 * Kodein TypeReference that captures SettingsManager for use as a binding type.
 */
package au.com.ds.app

import com.github.salomonbrys.kodein.TypeReference

class SettingsManagerTypeToken internal constructor() : TypeReference<SettingsManager>()
