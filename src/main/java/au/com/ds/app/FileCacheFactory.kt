package au.com.ds.app

import au.com.ds.ma.store.CloudRepository
import com.b.a.a.d

/**
 * CloudRepository gets the client registered in ActivityBindings at call time.
 */
internal object FileCacheFactory : Function1<d, CloudRepository> {
  override fun invoke(p1: d): CloudRepository {
    return CloudRepository(ActivityBindings.instance().registeredClient())
  }
}
