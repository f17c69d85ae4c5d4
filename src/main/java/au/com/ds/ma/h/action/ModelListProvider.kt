package au.com.ds.ma.h.action

import au.com.ds.ma.device.DeviceIdProvider
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ModelListProvider internal constructor(
    private val provider: () -> com.b.a.a.d,
    private val tag: Any?
) : () -> Any {

    override fun invoke(): Any {
        val kodein = provider()
        val container = kodein.b()
        // Resolve the bound type before looking it up in the container
        var type: Type = object : com.b.a.a.g<DeviceIdProvider>() {}.a()
        val parameterized = type is ParameterizedType
        if (parameterized && com.b.a.a.h.a()) {
            type = com.b.a.a.e(type as ParameterizedType)
        } else if (!parameterized && type !is Class<*>) {
            // Wildcards, type variables and generic arrays fail here instead of reaching the
            // container lookup.
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        // The lookup uses both the resolved type and the tag; a null tag is passed through as is.
        return container.b(com.b.a.a.d.a_2(type, tag)).invoke()
    }
}
