package au.com.ds.ma.h.action;

import com.github.salomonbrys.kodein.Kodein;
import com.github.salomonbrys.kodein.KodeinContainer;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ResourcesLookup extends Lambda<Object> implements Function0<Object> {
    final Function0<?> provider;
    final Object tag;

    // Looks up the Resources binding in the container of the provided Kodein instance.
    @Override
    public final Object invoke() {
        // The provider is asked again on every call, so no instance is kept here.
        Kodein instance = (Kodein) this.provider.invoke();
        KodeinContainer container = instance.getContainer();
        ResourcesTypeToken reference = new ResourcesTypeToken();
        Type type = reference.getTrueType();
        boolean parameterized = type instanceof ParameterizedType;
        // A ParameterizedType is wrapped (as getType() does) only where Kodein needs it. A Class
        // passes through unchanged, and any other Type throws.
        if (parameterized) {
            type = reference.getType();
        } else if (!parameterized && !(type instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        return container.nonNullProvider(new Kodein.Bind(type, this.tag)).invoke();
    }

    ResourcesLookup(Function0<?> provider, Object tag) {
        super(0);
        this.provider = provider;
        this.tag = tag;
    }
}
