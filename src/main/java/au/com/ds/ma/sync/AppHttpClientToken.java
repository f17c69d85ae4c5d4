package au.com.ds.ma.sync;

import au.com.ds.ma.network.AppHttpClient;

import com.github.salomonbrys.kodein.TypeReference;

/** Type token used to look up the cloud client binding. */
public final class AppHttpClientToken extends TypeReference<AppHttpClient> {
    /**
     * Package-private, so only this package builds the cloud client lookup token.
     */
    AppHttpClientToken() {}
}
