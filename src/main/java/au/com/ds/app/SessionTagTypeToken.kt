/*
 * Captures SessionTag as a runtime-readable type for Kodein bindings and lookups.
 */
package au.com.ds.app

import au.com.ds.ma.network.SessionTag
import com.github.salomonbrys.kodein.TypeReference

class SessionTagTypeToken internal constructor(): TypeReference<SessionTag>()
