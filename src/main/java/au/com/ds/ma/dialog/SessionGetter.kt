package au.com.ds.ma.dialog

import com.b.a.a.d

/**
 * Hands back the same session on every call, never a new one.
 */
class SessionGetter(private val session: d): Function0<d> {

    override fun invoke() = session

}
