/*
 * Captures AppEventBus as a runtime-readable type for Kodein bindings and lookups.
 */
package au.com.ds.app

import au.com.ds.ma.events.AppEventBus
import com.github.salomonbrys.kodein.TypeReference

class AppEventBusTypeToken internal constructor(): TypeReference<AppEventBus>()
