package au.com.ds.ma.h.action

import android.content.Context
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import com.github.salomonbrys.kodein.TypeReference
import com.github.salomonbrys.kodein.Kodein

/**
 * Each invoke() calls provider again and looks the Context type up afresh, so nothing is cached
 * between calls.
 */
class ContextProvider internal constructor(
    private val provider: () -> Kodein,
    private val tag: Any?
) : () -> Any {

    override fun invoke(): Any {
        val kodein = provider()
        val container = kodein.container
        // Resolve the bound type before looking it up in the container
        val reference = object : TypeReference<Context>() {}
        var type: Type = reference.trueType
        val parameterized = type is ParameterizedType
        // A parameterized type takes the reference's (wrapped) type; a plain Class
        // passes through unchanged.
        if (parameterized) {
            type = reference.type
        } else if (!parameterized && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        return container.nonNullProvider(Kodein.Bind(type, tag)).invoke()
    }
}
