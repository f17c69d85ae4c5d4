package au.com.ds.app

import com.b.a.a.d

/**
 * Creates a separate StateManager on each invocation, ignoring the argument.
 */
internal object StateManagerFactory: Function1<d, StateManager> {
  override fun invoke(p1: d): StateManager {
    return StateManager()
  }
}
