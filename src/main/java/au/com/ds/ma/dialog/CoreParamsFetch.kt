/*
 * Each invoke gets a Kodein from clientGetter and returns the non-null instance bound to the
 * token's type under the tag value.
 */
package au.com.ds.ma.dialog

import com.github.salomonbrys.kodein.Kodein
import java.lang.reflect.ParameterizedType

class CoreParamsFetch(
    private val clientGetter: () -> Kodein,
    private val value: Any?): () -> Any {

    override fun invoke(): Any {
        val client = clientGetter()
        val retriever = client.container

        // Resolve the token's type, wrapping parameterized types when required
        val token = CoreParamsTypeToken()
        var tType = token.trueType
        // A plain Class is used as is, a parameterized type is replaced by token.type, and any
        // other Type kind throws.
        if (tType is ParameterizedType) {
            tType = token.type
        } else if (tType !is ParameterizedType && tType !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }

        return retriever.nonNullProvider(Kodein.Bind(tType, value)).invoke()
    }
}
