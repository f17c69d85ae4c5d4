package au.com.ds.ma.h.action;

import com.github.salomonbrys.kodein.Kodein;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ConstantProvider extends Lambda<Object> implements Function0<Object> {
    final Kodein client;

    public final Kodein getInstance() {
        return this.client;
    }

    /**
     * Returns the same client given to the constructor on every call.
     */
    @Override
    public Object invoke() {
        return getInstance();
    }

    public ConstantProvider(Kodein client) {
        super(0);
        this.client = client;
    }
}
