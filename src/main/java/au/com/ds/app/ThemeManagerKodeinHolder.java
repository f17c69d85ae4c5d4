/*
 * Wraps a fixed Kodein as a zero-argument Kotlin function, so each invoke returns the container
 * given at construction.
 */
package au.com.ds.app;

import com.github.salomonbrys.kodein.Kodein;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ThemeManagerKodeinHolder extends Lambda<Kodein> implements Function0<Kodein> {
    final Kodein container;

    public final Kodein getContainer() {
        return container;
    }

    public ThemeManagerKodeinHolder(Kodein container) {
        // Zero is the arity Kotlin's Lambda base records for a function taking no arguments.
        super(0);
        this.container = container;
    }

    @Override
    public Kodein invoke() {
        return getContainer();
    }
}
