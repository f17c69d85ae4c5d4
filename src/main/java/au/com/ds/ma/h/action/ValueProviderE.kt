package au.com.ds.ma.h.action

import com.github.salomonbrys.kodein.Kodein

/**
 * Returns the same Kodein it was built with on every call and never creates a new one.
 */
class ValueProviderE(val value: Kodein) : () -> Kodein {
    override fun invoke(): Kodein {
        return value
    }
}
