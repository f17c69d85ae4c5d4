/*
 * Creates a fresh StateManager per invoke call; the Kodein argument is unused.
 */
package au.com.ds.app

import com.github.salomonbrys.kodein.Kodein

internal object StateManagerFactory: Function1<Kodein, StateManager> {
  override fun invoke(p1: Kodein): StateManager {
    return StateManager()
  }
}
