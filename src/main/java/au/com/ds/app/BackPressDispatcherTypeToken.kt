/*
 * Captures BackPressDispatcher as a runtime-readable type for Kodein bindings and lookups.
 */
package au.com.ds.app

import au.com.ds.ma.navigation.BackPressDispatcher
import com.github.salomonbrys.kodein.TypeReference

class BackPressDispatcherTypeToken internal constructor(): TypeReference<BackPressDispatcher>()
