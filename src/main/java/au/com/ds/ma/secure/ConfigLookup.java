package au.com.ds.ma.secure;

import com.github.salomonbrys.kodein.Kodein;
import com.github.salomonbrys.kodein.KodeinContainer;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * resolves SecurityConfig, the type set by ConfigTypeToken, with the given tag from the
 * injector's container, for SecurityController's config (its version). Each call looks it up
 * again.
 */
public final class ConfigLookup extends Lambda implements Function0 {
   final Object $tag;
   final Function0 $provider;

   ConfigLookup(Function0 provider, Object tag) {
      super(0);
      this.$provider = provider;
      this.$tag = tag;
   }

   // resolves the instance registered for this type and tag
   @Override
   public final Object invoke() {
      Kodein injector = (Kodein) this.$provider.invoke();
      KodeinContainer container = injector.getContainer();
      // only a plain Class or a ParameterizedType is accepted. Any other Type throws before the
      // lookup.
      ConfigTypeToken token = new ConfigTypeToken();
      Type type = token.getTrueType();
      boolean parameterized = type instanceof ParameterizedType;
      if (parameterized) {
         // getType() wraps a parameterized type where Kodein needs it
         type = token.getType();
      } else if (!parameterized && !(type instanceof Class)) {
         throw new RuntimeException("Invalid TypeToken; must specify type parameters");
      }
      return container.nonNullProvider(new Kodein.Bind(type, this.$tag)).invoke();
   }
}
