package au.com.ds.app

import au.com.ds.ma.network.SessionTag
import com.b.a.a.d

/**
 * A single shared object, but every call yields a new SessionTag.
 */
internal object SessionTagProvider : (d) -> SessionTag {
    override fun invoke(scope: d): SessionTag {
        return SessionTag()
    }
}
