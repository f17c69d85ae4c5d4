package au.com.ds.ma.theme;

import a.d.b.j;

import android.content.Context;

import com.b.a.a.h;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Lazily retrieves the dependency 'context' from a kodein instance.
 */
public final class ContextLookup extends j implements a.d.a.a_2 {

    final a.d.a.a_2 kodeinProvider;
    final Object tag;

    public static final class ContextTypeReference extends com.b.a.a.g<Context> {
        ContextTypeReference() {
        }
    }

    @Override
    public final Object a() {
        // The kodein instance is fetched from the provider on every call of a().
        com.b.a.a.d kodein = (com.b.a.a.d) this.kodeinProvider.a();
        Object tag = this.tag;
        com.b.a.a.a.a_2 container = kodein.b();
        Type type = new ContextTypeReference().a();
        // A parameterized type is wrapped only when h.a() holds. A type that is neither
        // parameterized nor a Class is rejected. Context is a plain Class, so it takes neither
        // branch.
        boolean parameterized = type instanceof ParameterizedType;
        if (parameterized && h.a()) {
            type = (Type) new com.b.a.a.e((ParameterizedType) type);
        } else if (!parameterized && !(type instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        // The lookup key combines the type and the tag, which is null when built by ThemeManager.
        return container.b(new com.b.a.a.d.a_2(type, tag)).a();
    }

    ContextLookup(a.d.a.a_2 kodeinProvider, Object tag) {
        super(0);
        this.kodeinProvider = kodeinProvider;
        this.tag = tag;
    }
}
