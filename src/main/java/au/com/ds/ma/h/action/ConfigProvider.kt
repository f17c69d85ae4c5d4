package au.com.ds.ma.h.action

import au.com.ds.ma.theme.ThemeManager
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ConfigProvider internal constructor(
    private val provider: () -> com.b.a.a.d,
    private val tag: Any?
) : () -> Any {

    override fun invoke(): Any {
        val kodein = provider()
        val container = kodein.b()
        // Resolve the bound type before looking it up in the container
        var type: Type = object : com.b.a.a.g<ThemeManager>() {}.a()
        val parameterized = type is ParameterizedType
        // The rewrite applies only to parameterized types while com.b.a.a.h.a() is true.
        if (parameterized && com.b.a.a.h.a()) {
            type = com.b.a.a.e(type as ParameterizedType)
        } else if (!parameterized && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        // The lookup uses both type and tag, and repeats on every invoke.
        return container.b(com.b.a.a.d.a_2(type, tag)).invoke()
    }
}
