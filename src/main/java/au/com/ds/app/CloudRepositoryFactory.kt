/*
 * Builds a new CloudRepository on each call from ActivityBindings.instance().registeredClient();
 * the Kodein argument is unused.
 */
package au.com.ds.app

import au.com.ds.ma.store.CloudRepository
import com.github.salomonbrys.kodein.Kodein

internal object CloudRepositoryFactory : Function1<Kodein, CloudRepository> {
  override fun invoke(p1: Kodein): CloudRepository {
    return CloudRepository(ActivityBindings.instance().registeredClient())
  }
}
