package au.com.ds.app

import au.com.ds.ma.device.PolicyManager
import com.b.a.a.d

/**
 * PolicyManager receives whatever client ActivityBindings holds when this is invoked.
 */
internal object AccountRepoFactory : Function1<d, PolicyManager> {
  override fun invoke(p1: d): PolicyManager {
    return PolicyManager(ActivityBindings.instance().registeredClient())
  }
}
