/*
 * Creates a fresh NavigationController on each invoke call, ignoring the Kodein container passed
 * in.
 */
package au.com.ds.app

import au.com.ds.ma.navigation.NavigationController
import com.github.salomonbrys.kodein.Kodein

internal object NavigationControllerFactory: Function1<Kodein, NavigationController> {
  override fun invoke(p1: Kodein): NavigationController {
    return NavigationController()
  }
}
