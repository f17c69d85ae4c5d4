/*
 * Produces the AppEventBus from Kodein when invoked and serves as the initializer of
 * NavigationController's lazy bus delegate. The Kodein comes from the $ref supplier. A lookup key
 * is built from the bus type and $tag, and the container's non-null provider for that key is
 * called to get the instance, which is returned as an Object.
 */
package au.com.ds.ma.navigation;

import com.github.salomonbrys.kodein.Kodein;
import com.github.salomonbrys.kodein.KodeinContainer;
import com.github.salomonbrys.kodein.TypeReference;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import au.com.ds.ma.events.AppEventBus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class BusProvider extends Lambda<Object> implements Function0<Object> {
   final Function0<?> $ref;
   final Object $tag;

   // Resolves the bound instance from the dependency container.
   @Override
   public final Object invoke() {
      Kodein kodein = (Kodein)this.$ref.invoke();
      KodeinContainer container = kodein.getContainer();
      TypeReference<AppEventBus> reference = new TypeReference<AppEventBus>() {};
      Type type = reference.getTrueType();
      boolean parameterized = type instanceof ParameterizedType;
      if(parameterized) {
         // Wrapped as Kodein's own lookups wrap a parameterized type, where it needs that.
         type = reference.getType();
      } else if(!parameterized && !(type instanceof Class)) {
         // Thrown for a captured type that is neither a Class nor a ParameterizedType, such as a
         // bare type variable.
         throw new RuntimeException("Invalid TypeToken; must specify type parameters");
      }
      return container.nonNullProvider(new Kodein.Bind(type, this.$tag)).invoke();
   }

   BusProvider(Function0<?> ref, Object tag) {
      super(0);
      this.$ref = ref;
      this.$tag = tag;
   }
}
