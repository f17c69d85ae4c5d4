package au.com.ds.app

import au.com.ds.ma.navigation.NavigationController
import com.b.a.a.d

/**
 * Ignores its argument; each call yields a fresh NavigationController instance.
 */
internal object RequestDataFactory: Function1<d, NavigationController> {
  override fun invoke(p1: d): NavigationController {
    return NavigationController()
  }
}
