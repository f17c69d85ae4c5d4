package au.com.ds.ma.h.action

import au.com.ds.ma.dialog.Dialogs
import com.b.a.a.d
import com.b.a.a.e
import com.b.a.a.g
import com.b.a.a.h
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ProviderLoaderS(val provider: () -> Any, val key: Any?) : () -> Any {
    override fun invoke(): Any {
        // provider is called again on every invoke, so nothing is cached; a result other than d
        // fails here with ClassCastException.
        val injector = provider() as d
        val tag = key
        val bindings = injector.b()
        // Resolve the generic type token before looking up the binding
        var type: Type = object : g<Dialogs>() {}.a()
        val parameterized = type is ParameterizedType
        if (parameterized && h.a()) {
            type = e(type as ParameterizedType)
        } else if (!parameterized && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        // The lookup pairs the type with tag, which may be null.
        return bindings.b(d.a_2(type, tag))()
    }
}
