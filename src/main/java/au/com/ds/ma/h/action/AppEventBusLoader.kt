/*
 * Resolves an AppEventBus on each invoke: the Kodein comes from provider, a type token names
 * AppEventBus, and the container returns what is bound to that type and target.
 */
package au.com.ds.ma.h.action

import au.com.ds.ma.events.AppEventBus
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import com.github.salomonbrys.kodein.TypeReference
import com.github.salomonbrys.kodein.Kodein

class AppEventBusLoader(private val provider: () -> Kodein, private val target: Any?) : () -> Any {
    override fun invoke(): Any {
        val container = provider().container
        val reference = object : TypeReference<AppEventBus>() {}
        var type: Type = reference.trueType
        val parameterized = type is ParameterizedType
        // Parameterized tokens switch to reference.type, and any other token type that is not a
        // Class throws.
        if (parameterized) {
            type = reference.type
        } else if (!parameterized && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        return container.nonNullProvider(Kodein.Bind(type, target)).invoke()
    }

}
