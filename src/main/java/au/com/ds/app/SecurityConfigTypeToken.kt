/*
 * Kodein TypeReference that captures SecurityConfig for use as a binding type.
 */
package au.com.ds.app

import com.github.salomonbrys.kodein.TypeReference

class SecurityConfigTypeToken internal constructor() : TypeReference<SecurityConfig>()
