package au.com.ds.app

import com.b.a.a.d

/**
 * Each invocation builds a new SecurityConfig; the argument is disregarded.
 */
internal object SecurityConfigFactory: Function1<d, SecurityConfig> {
  override fun invoke(p1: d): SecurityConfig {
    return SecurityConfig()
  }
}
