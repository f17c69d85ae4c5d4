/*
 * Registers EndpointsFactory as the CoreParams provider in a Kodein builder, first working out
 * from CoreParamsTypeToken which Type to bind.
 */
package au.com.ds.app

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.provider
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

internal object EndpointConfigurer : Function1<Kodein.Builder, Unit> {
  override fun invoke(p1: Kodein.Builder) {
    val token = CoreParamsTypeToken()
    var t: Type = token.trueType
    val isParameterized = t is ParameterizedType
    // Parameterized types are rewrapped as Kodein's own type token does.
    if (isParameterized) {
      t = token.type
    } else if (!isParameterized && t !is Class<*>) {
      // Any type that is neither parameterized nor a plain Class stops configuration here.
      throw RuntimeException("Invalid TypeToken; must specify type parameters")
    }
    // Binds without a tag and leaves the overrides flag unset; the provider runs EndpointsFactory
    // on every retrieval.
    p1.typed.bind(t, null, null as Boolean?).with(p1.provider(EndpointsFactory))
  }
}
