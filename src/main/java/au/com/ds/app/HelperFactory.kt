package au.com.ds.app

import com.b.a.a.d

/**
 * Each call yields a new PermissionRequester; the argument goes unused.
 */
internal object HelperFactory: Function1<d, PermissionRequester>{
  override fun invoke(p1: d): PermissionRequester {
    return PermissionRequester()
  }
}
