package au.com.ds.ma.navigation;

import au.com.ds.ma.secure.SecurityController;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class SecurityProvider extends a.d.b.j implements a.d.a.a_2 {
   final a.d.a.a_2 $ref;
   final Object $tag;

   // Resolves the bound instance from the dependency container.
   @Override
   public final Object a() {
      com.b.a.a.d kodein = (com.b.a.a.d)this.$ref.a();
      Object tag = this.$tag;
      com.b.a.a.a.a_2 container = kodein.b();
      // The anonymous subclass keeps SecurityController as a generic superclass that reflection
      // can read. A plain instance would lose it to erasure.
      Type type = new com.b.a.a.g<SecurityController>() {}.a();
      // Only a parameterized type or a plain class is accepted. Anything else throws before the
      // lookup.
      boolean parameterized = type instanceof ParameterizedType;
      if(parameterized && com.b.a.a.h.a()) {
         ParameterizedType parameterizedType = (ParameterizedType)type;
         type = (Type)(new com.b.a.a.e(parameterizedType));
      } else if(!parameterized && !(type instanceof Class)) {
         throw new RuntimeException("Invalid TypeToken; must specify type parameters");
      }
      return container.b(new com.b.a.a.d.a_2(type, tag)).a();
   }

   SecurityProvider(a.d.a.a_2 ref, Object tag) {
      super(0);
      this.$ref = ref;
      this.$tag = tag;
   }
}
