/*
 * Holds one Kodein and returns that same instance on every call, typed as Any.
 */
package au.com.ds.ma.h.action

import com.github.salomonbrys.kodein.Kodein


class RequestHolderP(val request: Kodein) : () -> Any {
    override fun invoke(): Any {
        return request
    }
}
