package au.com.ds.ma.theme;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import android.content.Context;

import com.github.salomonbrys.kodein.Kodein;
import com.github.salomonbrys.kodein.KodeinContainer;
import com.github.salomonbrys.kodein.TypeReference;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Lazily retrieves the dependency 'context' from a kodein instance.
 */
public final class ContextLookup extends Lambda<Object> implements Function0<Object> {

    final Function0<?> kodeinProvider;
    final Object tag;

    public static final class ContextTypeReference extends TypeReference<Context> {
        ContextTypeReference() {
        }
    }

    @Override
    public final Object invoke() {
        // The kodein instance is fetched from the provider on every call of invoke().
        Kodein kodein = (Kodein) this.kodeinProvider.invoke();
        KodeinContainer container = kodein.getContainer();
        ContextTypeReference reference = new ContextTypeReference();
        Type type = reference.getTrueType();
        // A parameterized type is wrapped (as getType() does) only where Kodein needs it. A type that
        // is neither parameterized nor a Class is rejected. Context is a plain Class, so it takes
        // neither branch.
        boolean parameterized = type instanceof ParameterizedType;
        if (parameterized) {
            type = reference.getType();
        } else if (!parameterized && !(type instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        // The lookup key combines the type and the tag, which is null when built by ThemeManager.
        return container.nonNullProvider(new Kodein.Bind(type, this.tag)).invoke();
    }

    ContextLookup(Function0<?> kodeinProvider, Object tag) {
        super(0);
        this.kodeinProvider = kodeinProvider;
        this.tag = tag;
    }
}
