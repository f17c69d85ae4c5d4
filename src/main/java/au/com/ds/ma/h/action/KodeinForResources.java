package au.com.ds.ma.h.action;

import com.github.salomonbrys.kodein.Kodein;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the Kodein instance from which MenuSection looks up Resources.
 */
public final class KodeinForResources extends Lambda<Object> implements Function0<Object> {
    final Kodein kodein;

    public final Kodein getKodein() {
        return this.kodein;
    }

    /**
     * Returns the same instance given to the constructor on every call.
     */
    @Override
    public Object invoke() {
        return getKodein();
    }

    public KodeinForResources(Kodein kodein) {
        super(0);
        this.kodein = kodein;
    }
}
