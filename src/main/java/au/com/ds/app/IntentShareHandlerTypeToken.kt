/*
 * Captures IntentShareHandler as a runtime-readable type for Kodein bindings and lookups.
 */
package au.com.ds.app

import au.com.ds.ma.navigation.IntentShareHandler
import com.github.salomonbrys.kodein.TypeReference

class IntentShareHandlerTypeToken internal constructor(): TypeReference<IntentShareHandler>()
