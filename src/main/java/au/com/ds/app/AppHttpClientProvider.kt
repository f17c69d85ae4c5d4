package au.com.ds.app

import au.com.ds.ma.network.AppHttpClient
import com.b.a.a.d

/**
 * Every call creates a new AppHttpClient from the injector's activity.
 */
internal object AppHttpClientProvider : (d) -> AppHttpClient {
    override fun invoke(scope: d): AppHttpClient {
        return AppHttpClient(Injector.instance().activity())
    }
}
