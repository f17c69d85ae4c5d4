package au.com.ds.ma.h.action

import android.content.ClipboardManager
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Resolves ClipboardManager through the container on each call, keyed by type together with the
 * optional tag.
 */
class ClipboardProvider internal constructor(
    private val provider: () -> com.b.a.a.d,
    private val tag: Any?
) : () -> Any {

    override fun invoke(): Any {
        val kodein = provider()
        val container = kodein.b()
        // Resolve the bound type before looking it up in the container
        var type: Type = object : com.b.a.a.g<ClipboardManager>() {}.a()
        val parameterized = type is ParameterizedType
        if (parameterized && com.b.a.a.h.a()) {
            type = com.b.a.a.e(type as ParameterizedType)
        } else if (!parameterized && type !is Class<*>) {
            // Any type that is neither a ParameterizedType nor a Class, for example a wildcard,
            // throws here.
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        return container.b(com.b.a.a.d.a_2(type, tag)).invoke()
    }
}
