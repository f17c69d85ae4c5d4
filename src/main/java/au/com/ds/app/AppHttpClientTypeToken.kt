/*
 * Captures AppHttpClient as a runtime-readable type for Kodein bindings and lookups.
 */
package au.com.ds.app

import au.com.ds.ma.network.AppHttpClient
import com.github.salomonbrys.kodein.TypeReference

class AppHttpClientTypeToken internal constructor(): TypeReference<AppHttpClient>()
