package au.com.ds.ma.h.action

import android.content.res.Resources
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ResourcesProvider internal constructor(
    private val provider: () -> com.b.a.a.d,
    private val tag: Any?
) : () -> Any {

    override fun invoke(): Any {
        val kodein = provider()
        val container = kodein.b()
        // Resolve the bound type before looking it up in the container
        var type: Type = object : com.b.a.a.g<Resources>() {}.a()
        val parameterized = type is ParameterizedType
        // A plain Resources Class skips this branch and the check below, and goes straight to the
        // lookup.
        if (parameterized && com.b.a.a.h.a()) {
            type = com.b.a.a.e(type as ParameterizedType)
        } else if (!parameterized && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        // The container and the value are fetched on every call; nothing is cached here.
        return container.b(com.b.a.a.d.a_2(type, tag)).invoke()
    }
}
