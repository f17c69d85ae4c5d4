/*
 * Deferred Activity lookup: each invoke gets a Kodein container from the wrapped supplier, takes a
 * Type from ActivityLookupTypeToken and resolves the binding under that Type and key.
 */
package au.com.ds.app;

import com.github.salomonbrys.kodein.Kodein;
import com.github.salomonbrys.kodein.KodeinContainer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class ActivityLookup extends Lambda<Object> implements Function0<Object> {
    final Function0<?> provider;
    final Object key;

    @Override
    public final Object invoke() {
        Kodein container = (Kodein) provider.invoke();
        KodeinContainer binder = container.getContainer();
        ActivityLookupTypeToken token = new ActivityLookupTypeToken();
        Type type = token.getTrueType();
        if (type instanceof ParameterizedType) {
            type = token.getType();
        } else if (!(type instanceof ParameterizedType) && !(type instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        // The key is passed as the binding tag, so a null key picks the untagged binding.
        return binder.nonNullProvider(new Kodein.Bind(type, key)).invoke();
    }

    ActivityLookup(Function0<?> provider, Object key) {
        super(0);
        this.provider = provider;
        this.key = key;
    }
}
