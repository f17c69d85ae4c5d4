package au.com.ds.ma.h.action

import au.com.ds.ma.store.NotesDataStore
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import com.github.salomonbrys.kodein.TypeReference
import com.github.salomonbrys.kodein.Kodein

class NotesDataStoreProvider internal constructor(
    private val provider: () -> Kodein,
    private val tag: Any?
) : () -> Any {

    override fun invoke(): Any {
        val kodein = provider()
        val container = kodein.container
        // Resolve the bound type before looking it up in the container
        val reference = object : TypeReference<NotesDataStore>() {}
        var type: Type = reference.trueType
        val parameterized = type is ParameterizedType
        // Parameterized types take the reference's (wrapped) type; plain classes stay
        // as they are.
        if (parameterized) {
            type = reference.type
        } else if (!parameterized && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        // Neither the container nor the result is kept; every call resolves again.
        return container.nonNullProvider(Kodein.Bind(type, tag)).invoke()
    }
}
