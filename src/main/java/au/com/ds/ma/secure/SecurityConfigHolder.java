package au.com.ds.ma.secure;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * passes the injector captured at construction to a resolver and returns that same instance on
 * every call
 */
public final class SecurityConfigHolder extends Lambda implements Function0 {
   final com.b.a.a.d $injector;

   public final com.b.a.a.d getInjector() {
      return this.$injector;
   }

   @Override
   public Object invoke() {
      return this.getInjector();
   }

   public SecurityConfigHolder(com.b.a.a.d injector) {
      super(0);
      this.$injector = injector;
   }
}
