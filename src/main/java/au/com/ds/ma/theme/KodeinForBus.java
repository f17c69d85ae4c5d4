package au.com.ds.ma.theme;

import com.github.salomonbrys.kodein.Kodein;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the Kodein instance from which the event bus is looked up.
 */
public final class KodeinForBus extends Lambda<Object> implements Function0<Object> {

    final Kodein kodein;

    public final Kodein getKodein() {
        return this.kodein;
    }

    /**
     * Returns the instance captured at construction; ActivityBindings is not consulted again.
     */
    @Override
    public Object invoke() {
        return this.getKodein();
    }

    public KodeinForBus(Kodein kodein) {
        super(0);
        this.kodein = kodein;
    }
}
