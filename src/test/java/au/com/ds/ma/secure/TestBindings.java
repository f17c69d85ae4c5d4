package au.com.ds.ma.secure;

import au.com.ds.app.ActivityBindings;

import com.github.salomonbrys.kodein.CInstance;
import com.github.salomonbrys.kodein.Kodein;

import kotlin.Unit;

/** Sets ActivityBindings.client to a Kodein holding just the given (class, instance) pairs. */
final class TestBindings {
  static void bind(Object... pairs) {
    ActivityBindings.client = Kodein.Companion.invoke(false, builder -> {
      for (int i = 0; i < pairs.length; i += 2) {
        bindOne(builder, (Class<?>) pairs[i], pairs[i + 1]);
      }
      return Unit.INSTANCE;
    });
  }

  @SuppressWarnings("unchecked")
  private static <T> void bindOne(Kodein.Builder builder, Class<T> type, Object instance) {
    builder.getTyped().bind(type, null, null).with(new CInstance<>(type, (T) instance));
  }
}
