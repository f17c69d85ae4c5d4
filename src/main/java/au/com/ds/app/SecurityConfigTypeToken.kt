package au.com.ds.app

import com.b.a.a.g

/**
 * Keeps SecurityConfig readable by reflection as the superclass argument.
 */
class SecurityConfigTypeToken internal constructor() : g<SecurityConfig>()
