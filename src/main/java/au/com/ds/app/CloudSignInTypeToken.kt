package au.com.ds.app

import au.com.ds.ma.sync.CloudSignIn
import com.b.a.a.g

/**
 * Captures CloudSignIn as a concrete, reflectable superclass type argument.
 */
class CloudSignInTypeToken internal constructor() : g<CloudSignIn>()
