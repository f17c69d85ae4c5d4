/*
 * Kodein provider that builds a new AppHttpClient on each call from
 * ActivityBindings.instance().registeredClient(), ignoring its scope.
 */
package au.com.ds.app

import au.com.ds.ma.network.AppHttpClient
import com.github.salomonbrys.kodein.Kodein

internal object AppHttpClientProvider : (Kodein) -> AppHttpClient {
    override fun invoke(scope: Kodein): AppHttpClient {
        return AppHttpClient(ActivityBindings.instance().registeredClient())
    }
}
