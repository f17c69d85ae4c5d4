package au.com.ds.app

import au.com.ds.ma.network.SessionTag
import com.b.a.a.g

/**
 * Fixes the type argument to SessionTag; the constructor is limited to this module.
 */
class DomainTypeToken internal constructor(): g<SessionTag>()
