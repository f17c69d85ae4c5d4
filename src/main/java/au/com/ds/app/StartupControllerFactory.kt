/*
 * Builds a new StartupController per call from ActivityBindings.instance().registeredClient();
 * Kodein argument unused.
 */
package au.com.ds.app

import com.github.salomonbrys.kodein.Kodein

internal object StartupControllerFactory: Function1<Kodein, StartupController> {
  override fun invoke(p1: Kodein): StartupController {
    return StartupController(ActivityBindings.instance().registeredClient())
  }
}
