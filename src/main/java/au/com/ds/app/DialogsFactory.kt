/*
 * Creates a fresh Dialogs on each invoke call; the Kodein argument goes unused.
 */
package au.com.ds.app

import au.com.ds.ma.dialog.Dialogs
import com.github.salomonbrys.kodein.Kodein

internal object DialogsFactory : Function1<Kodein, Dialogs> {
  override fun invoke(p1: Kodein): Dialogs {
    return Dialogs()
  }
}
