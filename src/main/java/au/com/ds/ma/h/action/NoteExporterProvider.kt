package au.com.ds.ma.h.action

import au.com.ds.ma.navigation.NoteExporter
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import com.github.salomonbrys.kodein.TypeReference
import com.github.salomonbrys.kodein.Kodein

class NoteExporterProvider internal constructor(
    private val provider: () -> Kodein,
    private val tag: Any?
) : () -> Any {

    override fun invoke(): Any {
        val kodein = provider()
        val container = kodein.container
        // Resolve the bound type before looking it up in the container
        val reference = object : TypeReference<NoteExporter>() {}
        var type: Type = reference.trueType
        val parameterized = type is ParameterizedType
        // A parameterized type takes the reference's type, wrapped where Kodein needs it.
        if (parameterized) {
            type = reference.type
        } else if (!parameterized && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        // provider() runs on every call, so each invoke repeats the whole resolution.
        return container.nonNullProvider(Kodein.Bind(type, tag)).invoke()
    }
}
