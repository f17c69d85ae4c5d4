/*
 * Captures LaunchStore as a runtime-readable type for Kodein bindings and lookups.
 */
package au.com.ds.app

import au.com.ds.ma.navigation.LaunchStore
import com.github.salomonbrys.kodein.TypeReference

class LaunchStoreTypeToken internal constructor(): TypeReference<LaunchStore>()
