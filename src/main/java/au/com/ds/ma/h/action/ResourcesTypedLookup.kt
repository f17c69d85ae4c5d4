/*
 * Supplies the Android Resources object bound in a Kodein container, matched by type and tag,
 * whenever the function is invoked. The container is requested from the provider each time, so
 * nothing is cached between calls.
 */
package au.com.ds.ma.h.action

import android.content.res.Resources
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import com.github.salomonbrys.kodein.TypeReference
import com.github.salomonbrys.kodein.Kodein

class ResourcesTypedLookup(provider: () -> Kodein, tag: Any?) : () -> Any? {

    val provider: () -> Kodein
    val tag: Any?

    init {
        this.provider = provider
        this.tag = tag
    }

    override fun invoke() : Any? {
        val container = this.provider().container
        // The anonymous subclass keeps the Resources type argument at runtime for trueType to
        // read.
        val reference = object : TypeReference<Resources>() {}
        var type: Type = reference.trueType
        val isParameterized = type is ParameterizedType
        // parameterized types get wrapped when the library asks for it; other non-class types are rejected
        if (isParameterized) {
            type = reference.type
        } else if (!isParameterized && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        return container.nonNullProvider(Kodein.Bind(type, tag)).invoke()
    }
}
