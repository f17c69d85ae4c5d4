/*
 * Kodein TypeReference that captures SecurityController for use as a binding type.
 */
package au.com.ds.app

import au.com.ds.ma.secure.SecurityController
import com.github.salomonbrys.kodein.TypeReference

class SecurityControllerTypeToken internal constructor() : TypeReference<SecurityController>()
