package au.com.ds.ma.h.action

import au.com.ds.ma.navigation.NoteExporter
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class InfoProvider internal constructor(
    private val provider: () -> com.b.a.a.d,
    private val tag: Any?
) : () -> Any {

    override fun invoke(): Any {
        val kodein = provider()
        val container = kodein.b()
        // Resolve the bound type before looking it up in the container
        var type: Type = object : com.b.a.a.g<NoteExporter>() {}.a()
        val parameterized = type is ParameterizedType
        // When com.b.a.a.h.a() is false, a parameterized type is used unchanged, with no rewrite.
        if (parameterized && com.b.a.a.h.a()) {
            type = com.b.a.a.e(type as ParameterizedType)
        } else if (!parameterized && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        // provider() runs on every call, so each invoke repeats the whole resolution.
        return container.b(com.b.a.a.d.a_2(type, tag)).invoke()
    }
}
