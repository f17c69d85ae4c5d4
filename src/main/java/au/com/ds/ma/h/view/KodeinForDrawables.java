package au.com.ds.ma.h.view;

import com.github.salomonbrys.kodein.Kodein;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the Kodein instance from which ColorPickerView looks up its theme drawables: the one
 * captured at construction, the same instance on every call.
 */
public final class KodeinForDrawables extends Lambda<Object> implements Function0<Object> {
    final Kodein kodein;

    public final Kodein getKodein() {
        return this.kodein;
    }

    public KodeinForDrawables(Kodein kodein) {
        super(0);
        this.kodein = kodein;
    }

    @Override
    public Object invoke() {
        return getKodein();
    }
}
