/*
 * Creates a fresh PermissionRequester on each invoke call; the Kodein argument goes unused.
 */
package au.com.ds.app

import com.github.salomonbrys.kodein.Kodein

internal object PermissionRequesterFactory: Function1<Kodein, PermissionRequester>{
  override fun invoke(p1: Kodein): PermissionRequester {
    return PermissionRequester()
  }
}
