/*
 * Kodein TypeReference that captures ThemeDrawables for use as a binding type.
 */
package au.com.ds.app

import com.github.salomonbrys.kodein.TypeReference

class ThemeDrawablesTypeToken internal constructor() : TypeReference<ThemeDrawables>()
