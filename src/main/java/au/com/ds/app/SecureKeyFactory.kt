package au.com.ds.app

import au.com.ds.ma.secure.SecurityController
import com.b.a.a.d

/**
 * Each call creates a distinct SecurityController; the argument goes unused.
 */
internal object SecureKeyFactory : Function1<d, SecurityController> {
  override fun invoke(p1: d): SecurityController {
    return SecurityController()
  }
}
