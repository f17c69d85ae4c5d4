/*
 * Zero-argument function object whose invoke returns the Kodein container given to its
 * constructor, the same reference on every call, also readable through getClient.
 */
package au.com.ds.app;

import com.github.salomonbrys.kodein.Kodein;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ActivityKodeinHolder extends Lambda<Kodein> implements Function0<Kodein> {
    final Kodein client;

    public final Kodein getClient() {
        return client;
    }

    public ActivityKodeinHolder(Kodein client) {
        super(0);
        this.client = client;
    }

    @Override
    public Kodein invoke() {
        return getClient();
    }
}
