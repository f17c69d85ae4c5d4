package au.com.ds.ma.h.action

import au.com.ds.ma.store.NotesDataStore
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class DataProvider internal constructor(
    private val provider: () -> com.b.a.a.d,
    private val tag: Any?
) : () -> Any {

    override fun invoke(): Any {
        val kodein = provider()
        val container = kodein.b()
        // Resolve the bound type before looking it up in the container
        var type: Type = object : com.b.a.a.g<NotesDataStore>() {}.a()
        val parameterized = type is ParameterizedType
        // Parameterized types are rewritten only while com.b.a.a.h.a() is true; plain classes stay
        // as they are.
        if (parameterized && com.b.a.a.h.a()) {
            type = com.b.a.a.e(type as ParameterizedType)
        } else if (!parameterized && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        // Neither the container nor the result is kept; every call resolves again.
        return container.b(com.b.a.a.d.a_2(type, tag)).invoke()
    }
}
