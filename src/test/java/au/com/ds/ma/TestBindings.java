package au.com.ds.ma;

import au.com.ds.app.ActivityBindings;

import com.github.salomonbrys.kodein.CInstance;
import com.github.salomonbrys.kodein.Kodein;

import kotlin.Unit;

/** Sets ActivityBindings.client to a Kodein holding just the given (class, instance) pairs. */
public final class TestBindings {

    private TestBindings() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void bind(Object... classAndInstance) {
        ActivityBindings.setClient(Kodein.Companion.invoke(false, builder -> {
            for (int i = 0; i < classAndInstance.length; i += 2) {
                Class type = (Class) classAndInstance[i];
                builder.getTyped().bind(type, null, null).with(new CInstance(type, classAndInstance[i + 1]));
            }
            return Unit.INSTANCE;
        }));
    }
}
