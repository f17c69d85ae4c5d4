package au.com.ds.ma.secure

import au.com.ds.ma.navigation.DisplayFormatter
import com.github.salomonbrys.kodein.TypeReference

/**
 * Carries the DisplayFormatter type for SecurityService's container lookup.
 */
internal class ServiceDisplayFormatterTypeToken : TypeReference<DisplayFormatter>()
