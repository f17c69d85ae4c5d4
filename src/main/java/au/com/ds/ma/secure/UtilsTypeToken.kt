package au.com.ds.ma.secure

import au.com.ds.ma.navigation.DisplayFormatter
import com.github.salomonbrys.kodein.TypeReference

/**
 * Carries the DisplayFormatter type for the container lookup.
 */
internal class UtilsTypeToken : TypeReference<DisplayFormatter>()
