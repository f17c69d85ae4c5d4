/*
 * Kodein TypeReference that captures CloudSignIn for use as a binding type.
 */
package au.com.ds.app

import au.com.ds.ma.sync.CloudSignIn
import com.github.salomonbrys.kodein.TypeReference

class CloudSignInTypeToken internal constructor() : TypeReference<CloudSignIn>()
