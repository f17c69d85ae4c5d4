/*
 * Zero-argument function that returns the Kodein injector captured at construction, so
 * SecurityServiceClientLookup can fetch the injector it resolves the security service from.
 */
package au.com.ds.ma.secure;

import com.github.salomonbrys.kodein.Kodein;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SecurityServiceClientKodeinHolder extends Lambda implements Function0 {
   final Kodein $injector;

   public final Kodein getInjector() {
      return this.$injector;
   }

   @Override
   public Object invoke() {
      return this.getInjector();
   }

   public SecurityServiceClientKodeinHolder(Kodein injector) {
      super(0);
      this.$injector = injector;
   }
}
