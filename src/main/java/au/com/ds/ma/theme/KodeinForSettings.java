package au.com.ds.ma.theme;

import a.d.b.j;

/**
 * Supplies the Kodein instance from which the settings manager is looked up.
 */
public final class KodeinForSettings extends j implements a.d.a.a_2 {

    final com.b.a.a.d kodein;

    public final com.b.a.a.d getKodein() {
        return this.kodein;
    }

    @Override
    public Object a() {
        return this.getKodein();
    }

    public KodeinForSettings(com.b.a.a.d kodein) {
        super(0);
        this.kodein = kodein;
    }
}
