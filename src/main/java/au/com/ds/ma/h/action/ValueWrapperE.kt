package au.com.ds.ma.h.action

/**
 * Returns the same wrapped value on every call and resolves nothing.
 */
class ValueWrapperE(private val value: com.b.a.a.d) : () -> Any {
    override fun invoke() = value
}
