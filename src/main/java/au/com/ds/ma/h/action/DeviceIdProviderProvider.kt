/*
 * Fetches the DeviceIdProvider binding for a tag from the Kodein container that provider returns,
 * resolving the type token anew on every invoke.
 */
package au.com.ds.ma.h.action

import au.com.ds.ma.device.DeviceIdProvider
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import com.github.salomonbrys.kodein.TypeReference
import com.github.salomonbrys.kodein.Kodein

class DeviceIdProviderProvider internal constructor(
    private val provider: () -> Kodein,
    private val tag: Any?
) : () -> Any {

    override fun invoke(): Any {
        val kodein = provider()
        val container = kodein.container
        // Resolve the bound type before looking it up in the container
        val reference = object : TypeReference<DeviceIdProvider>() {}
        // trueType is kept when it is a Class, replaced by reference.type when parameterized, and
        // rejected with a RuntimeException otherwise.
        var type: Type = reference.trueType
        val parameterized = type is ParameterizedType
        if (parameterized) {
            type = reference.type
        } else if (!parameterized && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        // The key pairs type with tag, so a null tag and a non-null tag are separate lookups.
        return container.nonNullProvider(Kodein.Bind(type, tag)).invoke()
    }
}
