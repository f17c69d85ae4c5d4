package au.com.ds.ma.secure

import au.com.ds.ma.utils.CommonUtils
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Resolves the CommonUtils binding from the dependency container.
 */
internal class UtilsLookup(
        private val provider: () -> com.b.a.a.d,
        private val tag: Any?
) : () -> CommonUtils {

    override operator fun invoke(): CommonUtils {
        val container = provider().b()
        var type: Type = UtilsTypeToken().a()
        val parameterized = type is ParameterizedType
        if (parameterized && com.b.a.a.h.a()) {
            type = com.b.a.a.e(type as ParameterizedType)
        } else if (!parameterized && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        return container.b(com.b.a.a.d.a_2(type, tag)).invoke() as CommonUtils
    }
}
