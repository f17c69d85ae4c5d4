package au.com.ds.ma.dialog

import com.github.salomonbrys.kodein.Kodein
import java.lang.reflect.ParameterizedType

/**
 * Each invoke asks clientGetter for a client, then returns the bound instance.
 */
class ThemeDrawablesFetch(
    private val clientGetter: () -> Kodein,
    private val value: Any?): () -> Any {

    override fun invoke(): Any {
        val client = clientGetter()
        val retriever = client.container

        // Resolve the token's type, wrapping parameterized types when required
        val token = ThemeDrawablesTypeToken()
        var tType = token.trueType
        // A Class passes through as is; other non-parameterized Types throw below.
        if (tType is ParameterizedType) {
            tType = token.type
        } else if (tType !is ParameterizedType && tType !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }

        return retriever.nonNullProvider(Kodein.Bind(tType, value)).invoke()
    }
}
