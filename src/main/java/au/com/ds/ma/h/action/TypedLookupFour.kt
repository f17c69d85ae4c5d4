package au.com.ds.ma.h.action

import au.com.ds.ma.navigation.DisplayFormatter
import com.b.a.a.d
import com.b.a.a.e
import com.b.a.a.g
import com.b.a.a.h
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Runs the provider on every call, caching nothing; callers must cast the untyped result.
 */
class TypedLookupFour(provider: () -> d, tag: Any?) : () -> Any? {

    val provider: () -> d
    val tag: Any?

    init {
        this.provider = provider
        this.tag = tag
    }

    override fun invoke() : Any? {
        val container = this.provider().b()
        // The empty anonymous subclass keeps DisplayFormatter in its generic superclass, which
        // erasure would drop.
        var type: Type = object : g<DisplayFormatter>() {}.a()
        val isParameterized = type is ParameterizedType
        // parameterized types get wrapped when the library asks for it; other non-class types are rejected
        if (isParameterized && h.a()) {
            type = e(type as ParameterizedType)
        } else if (!isParameterized && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        return container.b(d.a_2(type, tag)).a()
    }
}
