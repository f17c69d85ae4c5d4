package au.com.ds.ma.h.action

import au.com.ds.ma.theme.ThemeManager
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import com.github.salomonbrys.kodein.TypeReference
import com.github.salomonbrys.kodein.Kodein

class ThemeManagerProvider internal constructor(
    private val provider: () -> Kodein,
    private val tag: Any?
) : () -> Any {

    override fun invoke(): Any {
        val kodein = provider()
        val container = kodein.container
        // Resolve the bound type before looking it up in the container
        val reference = object : TypeReference<ThemeManager>() {}
        var type: Type = reference.trueType
        val parameterized = type is ParameterizedType
        // Only a parameterized type is replaced, by the reference's (wrapped) type.
        if (parameterized) {
            type = reference.type
        } else if (!parameterized && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        // The lookup uses both type and tag, and repeats on every invoke.
        return container.nonNullProvider(Kodein.Bind(type, tag)).invoke()
    }
}
