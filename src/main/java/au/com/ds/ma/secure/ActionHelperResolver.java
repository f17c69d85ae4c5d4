package au.com.ds.ma.secure;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * resolves AndroidActionHelper, the type set by ActionHelperTypeToken, with the given tag from the
 * injector's container. Each call looks it up again.
 */
public final class ActionHelperResolver extends Lambda implements Function0 {
   final Object $tag;
   final Function0 $provider;

   ActionHelperResolver(Function0 provider, Object tag) {
      super(0);
      this.$provider = provider;
      this.$tag = tag;
   }

   // resolves the instance registered for this type and tag
   @Override
   public final Object invoke() {
      com.b.a.a.d injector = (com.b.a.a.d) this.$provider.invoke();
      com.b.a.a.a.a_2 container = injector.b();
      // only a plain Class or a ParameterizedType is accepted. Any other Type throws before the
      // lookup.
      Type type = new ActionHelperTypeToken().a();
      boolean parameterized = type instanceof ParameterizedType;
      if (parameterized && com.b.a.a.h.a()) {
         type = new com.b.a.a.e((ParameterizedType) type);
      } else if (!parameterized && !(type instanceof Class)) {
         throw new RuntimeException("Invalid TypeToken; must specify type parameters");
      }
      return container.b(new com.b.a.a.d.a_2(type, this.$tag)).invoke();
   }
}
