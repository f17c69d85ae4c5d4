package au.com.ds.ma.dialog

import com.github.salomonbrys.kodein.Kodein
import java.lang.reflect.ParameterizedType

/**
 * Each invoke calls clientGetter anew, then returns the instance bound for value.
 */
class ActivityFetch(
    private val clientGetter: () -> Kodein,
    private val value: Any?): Function0<Any> {

    override fun invoke(): Any {
        val client = clientGetter()
        val retriever = client.container

        // Resolve the token's type, wrapping parameterized types when required
        val token = ActivityTypeToken()
        var tType = token.trueType
        // Class types pass unchanged; any other non-parameterized Type throws below.
        if (tType is ParameterizedType) {
            tType = token.type
        } else if (tType !is ParameterizedType && tType !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }

        return retriever.nonNullProvider(Kodein.Bind(tType, value)).invoke()
    }

}
