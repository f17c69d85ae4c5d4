/*
 * Creates a fresh SecurityConfig per invoke call; the Kodein argument is unused.
 */
package au.com.ds.app

import com.github.salomonbrys.kodein.Kodein

internal object SecurityConfigFactory: Function1<Kodein, SecurityConfig> {
  override fun invoke(p1: Kodein): SecurityConfig {
    return SecurityConfig()
  }
}
