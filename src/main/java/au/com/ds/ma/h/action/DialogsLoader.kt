package au.com.ds.ma.h.action

import au.com.ds.ma.dialog.Dialogs
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import com.github.salomonbrys.kodein.TypeReference
import com.github.salomonbrys.kodein.Kodein

class DialogsLoader(val provider: () -> Any, val key: Any?) : () -> Any {
    override fun invoke(): Any {
        // provider is called again on every invoke, so nothing is cached; a result other than a Kodein
        // fails here with ClassCastException.
        val injector = provider() as Kodein
        val bindings = injector.container
        // Resolve the generic type token before looking up the binding
        val reference = object : TypeReference<Dialogs>() {}
        var type: Type = reference.trueType
        val parameterized = type is ParameterizedType
        if (parameterized) {
            type = reference.type
        } else if (!parameterized && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        // The lookup pairs the type with tag, which may be null.
        return bindings.nonNullProvider(Kodein.Bind(type, key))()
    }
}
