package au.com.ds.ma.dialog

import com.b.a.a.d
import com.b.a.a.e
import com.b.a.a.h
import java.lang.reflect.ParameterizedType

/**
 * Each invoke calls clientGetter anew, then returns what a() yields for value.
 */
class TypedFetch(
    private val clientGetter: () -> d,
    private val value: Any?): Function0<Any> {

    override fun invoke(): Any {
        val client = clientGetter()
        val retriever = client.b()

        // Resolve the token's type, wrapping parameterized types when required
        var tType = ActivityTypeToken().a()
        // Class types pass unchanged; any other non-parameterized Type throws below.
        if (tType is ParameterizedType && h.a()) {
            tType = e(tType as ParameterizedType)
        } else if (tType !is ParameterizedType && tType !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }

        val response = retriever.b(d.a_2(tType, value)).a()
        return response
    }

}
