package au.com.ds.ma.h.view;

import com.github.salomonbrys.kodein.Kodein;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Returns the client captured at construction, the same instance on every call.
 */
public final class ComponentProvider extends Lambda<Object> implements Function0<Object> {
    final Kodein client;

    public final Kodein getComponent() {
        return this.client;
    }

    public ComponentProvider(Kodein client) {
        super(0);
        this.client = client;
    }

    @Override
    public Object invoke() {
        return getComponent();
    }
}
