package au.com.ds.app

import au.com.ds.ma.secure.SecurityServiceClient
import com.b.a.a.d

/**
 * Each invocation constructs a separate SecurityServiceClient; the argument is never read.
 */
internal object SecureStoreFactory : Function1<d, SecurityServiceClient> {
  override fun invoke(p1: d): SecurityServiceClient {
    return SecurityServiceClient()
  }
}
