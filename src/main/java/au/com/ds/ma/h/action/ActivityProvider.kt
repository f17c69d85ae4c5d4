package au.com.ds.ma.h.action

import android.app.Activity
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ActivityProvider internal constructor(
    private val provider: () -> com.b.a.a.d,
    private val tag: Any?
) : () -> Any {

    override fun invoke(): Any {
        val kodein = provider()
        val container = kodein.b()
        // Resolve the bound type before looking it up in the container
        var type: Type = object : com.b.a.a.g<Activity>() {}.a()
        val parameterized = type is ParameterizedType
        // The type is rewritten only if it is parameterized and com.b.a.a.h.a() is true.
        if (parameterized && com.b.a.a.h.a()) {
            type = com.b.a.a.e(type as ParameterizedType)
        } else if (!parameterized && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        // A different tag with the same type gives a different lookup; the value is fetched on
        // every call.
        return container.b(com.b.a.a.d.a_2(type, tag)).invoke()
    }
}
