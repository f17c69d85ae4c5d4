package au.com.ds.ma.theme;

import a.d.b.j;

/**
 * Supplies the Kodein instance from which the event bus is looked up.
 */
public final class KodeinForBus extends j implements a.d.a.a_2 {

    final com.b.a.a.d kodein;

    public final com.b.a.a.d getKodein() {
        return this.kodein;
    }

    /**
     * Returns the instance captured at construction; ContextBindings is not consulted again.
     */
    @Override
    public Object a() {
        return this.getKodein();
    }

    public KodeinForBus(com.b.a.a.d kodein) {
        super(0);
        this.kodein = kodein;
    }
}
