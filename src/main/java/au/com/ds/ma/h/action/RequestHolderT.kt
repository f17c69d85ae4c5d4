package au.com.ds.ma.h.action

import com.b.a.a.d

class RequestHolderT(val request: d) : () -> Any {
    override fun invoke(): Any {
        // Every call returns this same instance; nothing is created or looked up.
        return request
    }
}
