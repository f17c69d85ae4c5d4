/*
 * Resolves the ThemeDrawables instance from a Kodein container on demand. It asks the client
 * returned by the provider for a binding keyed by that type and the stored tag. ColorPickerView
 * keeps it behind a Lazy, so the lookup runs on the first getDrawables call, while the swatch is
 * built.
 */
package au.com.ds.ma.h.view;


import au.com.ds.app.ThemeDrawables;

import com.github.salomonbrys.kodein.Kodein;
import com.github.salomonbrys.kodein.KodeinContainer;
import com.github.salomonbrys.kodein.TypeReference;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DrawablesLookup extends Lambda<Object> implements Function0<Object> {
    /**
     * Called on each invoke to get the Kodein client for this lookup.
     */
    final Function0<?> clientProvider;
    final Object tag;

    @Override
    public final Object invoke() {
        Kodein client = (Kodein) this.clientProvider.invoke();
        KodeinContainer container = client.getContainer();
        // The anonymous subclass records ThemeDrawables as a generic argument that can be read
        // back at runtime.
        TypeReference<ThemeDrawables> reference = new TypeReference<ThemeDrawables>() {
        };
        Type type = reference.getTrueType();
        boolean parameterized = type instanceof ParameterizedType;
        // A parameterized type is wrapped (as getType() does) only where Kodein needs it. Anything
        // that is neither parameterized nor a Class throws.
        if (parameterized) {
            type = reference.getType();
        } else if (!parameterized && !(type instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        return container.nonNullProvider(new Kodein.Bind(type, this.tag)).invoke();
    }

    DrawablesLookup(Function0<?> clientProvider, Object obj) {
        // Arity 0: this Kotlin function takes no arguments.
        super(0);
        this.clientProvider = clientProvider;
        this.tag = obj;
    }
}
