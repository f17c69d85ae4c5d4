package au.com.ds.ma.h.action

import android.content.Context
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Each invoke() calls provider again and looks the Context type up afresh, so nothing is cached
 * between calls.
 */
class ModelProvider internal constructor(
    private val provider: () -> com.b.a.a.d,
    private val tag: Any?
) : () -> Any {

    override fun invoke(): Any {
        val kodein = provider()
        val container = kodein.b()
        // Resolve the bound type before looking it up in the container
        var type: Type = object : com.b.a.a.g<Context>() {}.a()
        val parameterized = type is ParameterizedType
        // A parameterized type is rewritten only when com.b.a.a.h.a() is true; a plain Class
        // passes through unchanged.
        if (parameterized && com.b.a.a.h.a()) {
            type = com.b.a.a.e(type as ParameterizedType)
        } else if (!parameterized && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        return container.b(com.b.a.a.d.a_2(type, tag)).invoke()
    }
}
