package au.com.ds.ma.dialog

import com.b.a.a.d

/**
 * Always returns the instance passed in; no lookup happens per call.
 */
class ClientGetter(private val client: d): Function0<d> {

    override fun invoke() = client

}
