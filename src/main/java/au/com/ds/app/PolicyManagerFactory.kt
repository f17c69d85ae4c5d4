/*
 * Builds a new PolicyManager per call from ActivityBindings.instance().registeredClient(),
 * ignoring the Kodein argument.
 */
package au.com.ds.app

import au.com.ds.ma.device.PolicyManager
import com.github.salomonbrys.kodein.Kodein

internal object PolicyManagerFactory : Function1<Kodein, PolicyManager> {
  override fun invoke(p1: Kodein): PolicyManager {
    return PolicyManager(ActivityBindings.instance().registeredClient())
  }
}
