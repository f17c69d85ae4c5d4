package au.com.ds.app

import com.b.a.a.d
import com.b.a.a.e
import com.b.a.a.f
import com.b.a.a.h
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

internal object EndpointConfigurer : Function1<d.b_2, Unit> {
  override fun invoke(p1: d.b_2) {
    var t: Type = EndpointsToken().a()
    val isParameterized = t is ParameterizedType
    // Parameterized types are rewrapped only when h.a() holds.
    if (isParameterized && h.a()) {
      t = e(t as ParameterizedType)
    } else if (!isParameterized && t !is Class<*>) {
      // Reached for non-class types such as wildcards or type variables.
      throw RuntimeException("Invalid TypeToken; must specify type parameters")
    }
    val key = d.a_2(t, null)
    p1.a_2(key, (null as Boolean?)).a(f.a(p1, EndpointsFactory))
  }
}
