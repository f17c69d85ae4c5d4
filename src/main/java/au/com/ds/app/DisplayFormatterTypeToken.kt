/*
 * Captures DisplayFormatter as a runtime-readable type for Kodein bindings and lookups.
 */
package au.com.ds.app

import au.com.ds.ma.navigation.DisplayFormatter
import com.github.salomonbrys.kodein.TypeReference

class DisplayFormatterTypeToken internal constructor(): TypeReference<DisplayFormatter>()
