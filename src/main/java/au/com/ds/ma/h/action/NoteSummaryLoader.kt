package au.com.ds.ma.h.action

import au.com.ds.ma.events.AppEventBus
import com.b.a.a.d
import com.b.a.a.e
import com.b.a.a.g
import com.b.a.a.h
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class NoteSummaryLoader(private val provider: () -> d, private val target: Any?) : () -> Any {
    override fun invoke(): Any {
        // provider() is called on every invoke, and the lookup is repeated each time; nothing is
        // cached.
        val container = provider().b()
        var type: Type = object : g<AppEventBus>() {}.a()
        val parameterized = type is ParameterizedType
        if (parameterized && h.a()) {
            type = e(type as ParameterizedType)
        } else if (!parameterized && type !is Class<*>) {
            // This throws only when the token gives neither a ParameterizedType nor a Class.
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        return container.b(d.a_2(type, target)).invoke()
    }

}
