package au.com.ds.app

import com.b.a.a.d

/**
 * StartupController is built around ActivityBindings' registered client; the argument is unused.
 */
internal object ServiceFactory: Function1<d, StartupController> {
  override fun invoke(p1: d): StartupController {
    return StartupController(ActivityBindings.instance().registeredClient())
  }
}
