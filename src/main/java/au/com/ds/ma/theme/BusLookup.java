package au.com.ds.ma.theme;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import au.com.ds.ma.events.AppEventBus;

import com.github.salomonbrys.kodein.Kodein;
import com.github.salomonbrys.kodein.KodeinContainer;
import com.github.salomonbrys.kodein.TypeReference;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Lazily retrieves the dependency 'bus' from a kodein instance.
 */
public final class BusLookup extends Lambda<Object> implements Function0<Object> {

    final Function0<?> kodeinProvider;
    final Object tag;

    public static final class BusTypeReference extends TypeReference<AppEventBus> {
        BusTypeReference() {
        }
    }

    @Override
    public final Object invoke() {
        // The kodein instance is fetched from the provider on every call of invoke().
        Kodein kodein = (Kodein) this.kodeinProvider.invoke();
        KodeinContainer container = kodein.getContainer();
        BusTypeReference reference = new BusTypeReference();
        Type type = reference.getTrueType();
        // A parameterized type is wrapped (as getType() does) only where Kodein needs it. A type that
        // is neither parameterized nor a Class is rejected. AppEventBus is a plain Class, so it takes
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

    BusLookup(Function0<?> kodeinProvider, Object tag) {
        super(0);
        this.kodeinProvider = kodeinProvider;
        this.tag = tag;
    }
}
