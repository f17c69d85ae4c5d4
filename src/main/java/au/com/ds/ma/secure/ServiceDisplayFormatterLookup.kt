/*
 * Each call takes the container from the provider and builds a fresh type token, so the formatter
 * is resolved again every time; the tag fixed at construction picks which DisplayFormatter binding
 * is used.
 */
package au.com.ds.ma.secure

import au.com.ds.ma.navigation.DisplayFormatter
import com.github.salomonbrys.kodein.Kodein
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Resolves the DisplayFormatter binding from the dependency container for SecurityService.
 */
internal class ServiceDisplayFormatterLookup(
        private val provider: () -> Kodein,
        private val tag: Any?
) : () -> DisplayFormatter {

    override operator fun invoke(): DisplayFormatter {
        val container = provider().container
        val token = ServiceDisplayFormatterTypeToken()
        var type: Type = token.trueType
        val parameterized = type is ParameterizedType
        if (parameterized) {
            // type wraps a parameterized type where Kodein needs it
            type = token.type
        } else if (!parameterized && type !is Class<*>) {
            // A non-generic type argument yields a plain Class and takes neither branch; other
            // Type kinds stop here before any lookup.
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        return container.nonNullProvider(Kodein.Bind(type, tag)).invoke() as DisplayFormatter
    }
}
