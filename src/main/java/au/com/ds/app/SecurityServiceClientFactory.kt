/*
 * Creates a fresh SecurityServiceClient on each invoke call, ignoring the Kodein container passed
 * in.
 */
package au.com.ds.app

import au.com.ds.ma.secure.SecurityServiceClient
import com.github.salomonbrys.kodein.Kodein

internal object SecurityServiceClientFactory : Function1<Kodein, SecurityServiceClient> {
  override fun invoke(p1: Kodein): SecurityServiceClient {
    return SecurityServiceClient()
  }
}
