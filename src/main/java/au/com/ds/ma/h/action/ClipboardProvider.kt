/*
 * Looks up the ClipboardManager bound under the given tag in a Kodein container, calling provider
 * again on each invoke so nothing is cached here.
 */
package au.com.ds.ma.h.action

import android.content.ClipboardManager
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import com.github.salomonbrys.kodein.TypeReference
import com.github.salomonbrys.kodein.Kodein

class ClipboardProvider internal constructor(
    private val provider: () -> Kodein,
    private val tag: Any?
) : () -> Any {

    override fun invoke(): Any {
        val kodein = provider()
        val container = kodein.container
        // Resolve the bound type before looking it up in the container
        val reference = object : TypeReference<ClipboardManager>() {}
        // A plain Class is used as it is, a ParameterizedType is swapped for reference.type, and
        // any other Type throws.
        var type: Type = reference.trueType
        val parameterized = type is ParameterizedType
        if (parameterized) {
            type = reference.type
        } else if (!parameterized && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        // Type and tag together form the lookup key.
        return container.nonNullProvider(Kodein.Bind(type, tag)).invoke()
    }
}
