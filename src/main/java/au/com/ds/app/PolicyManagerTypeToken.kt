package au.com.ds.app

import au.com.ds.ma.device.PolicyManager
import com.b.a.a.g

/**
 * Keeps PolicyManager recoverable at runtime despite generic type erasure.
 */
class PolicyManagerTypeToken internal constructor() : g<PolicyManager>()
