/*
 * Kodein TypeReference that captures SecurityServiceClient for use as a binding type.
 */
package au.com.ds.app

import au.com.ds.ma.secure.SecurityServiceClient
import com.github.salomonbrys.kodein.TypeReference

class SecurityServiceClientTypeToken internal constructor() : TypeReference<SecurityServiceClient>()
