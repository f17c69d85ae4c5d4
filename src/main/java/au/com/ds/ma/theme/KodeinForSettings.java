package au.com.ds.ma.theme;

import com.github.salomonbrys.kodein.Kodein;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the Kodein instance from which the settings manager is looked up.
 */
public final class KodeinForSettings extends Lambda<Object> implements Function0<Object> {

    final Kodein kodein;

    public final Kodein getKodein() {
        return this.kodein;
    }

    @Override
    public Object invoke() {
        return this.getKodein();
    }

    public KodeinForSettings(Kodein kodein) {
        super(0);
        this.kodein = kodein;
    }
}
