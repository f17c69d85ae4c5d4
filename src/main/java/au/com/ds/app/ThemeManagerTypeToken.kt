/*
 * Captures ThemeManager as a runtime-readable type for Kodein bindings and lookups.
 */
package au.com.ds.app

import au.com.ds.ma.theme.ThemeManager
import com.github.salomonbrys.kodein.TypeReference

class ThemeManagerTypeToken internal constructor(): TypeReference<ThemeManager>()
