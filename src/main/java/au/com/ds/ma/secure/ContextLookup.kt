package au.com.ds.ma.secure

import android.content.Context
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Resolves the Context binding from the dependency container.
 */
internal class ContextLookup(
        private val provider: () -> com.b.a.a.d,
        private val tag: Any?
) : () -> Context {

    override operator fun invoke(): Context {
        val container = provider().b()
        var type: Type = ContextTypeToken().a()
        val parameterized = type is ParameterizedType
        if (parameterized && com.b.a.a.h.a()) {
            type = com.b.a.a.e(type as ParameterizedType)
        } else if (!parameterized && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        return container.b(com.b.a.a.d.a_2(type, tag)).invoke() as Context
    }
}
