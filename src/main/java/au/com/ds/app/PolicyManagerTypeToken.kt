/*
 * Kodein TypeReference that captures PolicyManager for use as a binding type.
 */
package au.com.ds.app

import au.com.ds.ma.device.PolicyManager
import com.github.salomonbrys.kodein.TypeReference

class PolicyManagerTypeToken internal constructor() : TypeReference<PolicyManager>()
