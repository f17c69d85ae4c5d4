package au.com.ds.ma.h.action

import com.b.a.a.d

/**
 * Returns the same d it was built with on every call and never creates a new one.
 */
class ValueProviderB(val value: d) : () -> d {
    override fun invoke(): d {
        return value
    }
}
