/*
 * Returns the wrapped Kodein each time it is invoked, never another instance.
 */
package au.com.ds.ma.h.action

import com.github.salomonbrys.kodein.Kodein

class ValueWrapperE(private val value: Kodein) : () -> Any {
    override fun invoke() = value
}
