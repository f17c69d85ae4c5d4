/*
 * Builds a new CloudSignIn per call from ActivityBindings.instance().registeredClient(), ignoring
 * the Kodein argument.
 */
package au.com.ds.app

import au.com.ds.ma.sync.CloudSignIn
import com.github.salomonbrys.kodein.Kodein

internal object CloudSignInFactory: Function1<Kodein, CloudSignIn> {
  override fun invoke(p1: Kodein): CloudSignIn {
    return CloudSignIn(ActivityBindings.instance().registeredClient())
  }
}
