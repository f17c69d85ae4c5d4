/*
 * Creates a fresh SecurityController on each invoke call; the Kodein argument goes unused.
 */
package au.com.ds.app

import au.com.ds.ma.secure.SecurityController
import com.github.salomonbrys.kodein.Kodein

internal object SecurityControllerFactory : Function1<Kodein, SecurityController> {
  override fun invoke(p1: Kodein): SecurityController {
    return SecurityController()
  }
}
