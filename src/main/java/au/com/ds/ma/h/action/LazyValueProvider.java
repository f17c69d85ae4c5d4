package au.com.ds.ma.h.action;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class LazyValueProvider extends a.d.b.j implements a.d.a.a_2 {
    final a.d.a.a_2 provider;
    final Object tag;

    // Looks up the Resources binding in the container of the provided Kodein instance.
    @Override
    public final Object a() {
        // The provider is asked again on every call, so no instance is kept here.
        com.b.a.a.d instance = (com.b.a.a.d) this.provider.a();
        Object tag = this.tag;
        com.b.a.a.a.a_2 container = instance.b();
        Type type = new TypeCapture().a();
        boolean parameterized = type instanceof ParameterizedType;
        // A ParameterizedType is wrapped only when com.b.a.a.h.a() is true. A Class passes through
        // unchanged, and any other Type throws.
        if (parameterized && com.b.a.a.h.a()) {
            type = new com.b.a.a.e((ParameterizedType) type);
        } else if (!parameterized && !(type instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        return container.b(new com.b.a.a.d.a_2(type, tag)).a();
    }

    LazyValueProvider(a.d.a.a_2 provider, Object tag) {
        super(0);
        this.provider = provider;
        this.tag = tag;
    }
}
