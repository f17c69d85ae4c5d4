package au.com.ds.ma;

import au.com.ds.app.ActivityBindings;

import com.github.salomonbrys.kodein.CInstance;
import com.github.salomonbrys.kodein.CSingleton;
import com.github.salomonbrys.kodein.Kodein;
import com.github.salomonbrys.kodein.TKodein;

import kotlin.Unit;

/**
 * Sets ActivityBindings.client to a Kodein holding just the given (class, value) pairs; a value
 * that is a Make is a singleton made on first lookup (as the app's module binds its services).
 */
public final class TestBindings {

    public interface Make {
        Object make(TKodein kodein);
    }

    private TestBindings() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void bind(Object... classAndValue) {
        ActivityBindings.setClient(Kodein.Companion.invoke(false, builder -> {
            for (int i = 0; i < classAndValue.length; i += 2) {
                Class type = (Class) classAndValue[i];
                Object value = classAndValue[i + 1];
                builder.getTyped().bind(type, null, null).with(value instanceof Make
                    ? new CSingleton(type, k -> ((Make) value).make(((com.github.salomonbrys.kodein.ProviderKodein) k).getTyped()))
                    : new CInstance(type, value));
            }
            return Unit.INSTANCE;
        }));
    }
}
