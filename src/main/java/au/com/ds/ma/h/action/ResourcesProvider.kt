/*
 * Resolves Resources from a Kodein container by type and tag, getting the container from provider
 * on each call rather than holding it.
 */
package au.com.ds.ma.h.action

import android.content.res.Resources
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import com.github.salomonbrys.kodein.TypeReference
import com.github.salomonbrys.kodein.Kodein

class ResourcesProvider internal constructor(
    private val provider: () -> Kodein,
    private val tag: Any?
) : () -> Any {

    override fun invoke(): Any {
        val kodein = provider()
        val container = kodein.container
        // Resolve the bound type before looking it up in the container
        val reference = object : TypeReference<Resources>() {}
        // Class types pass straight through; parameterized ones take reference.type; anything else
        // raises "Invalid TypeToken".
        var type: Type = reference.trueType
        val parameterized = type is ParameterizedType
        if (parameterized) {
            type = reference.type
        } else if (!parameterized && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        // Resources bound under a different tag will not match this key.
        return container.nonNullProvider(Kodein.Bind(type, tag)).invoke()
    }
}
