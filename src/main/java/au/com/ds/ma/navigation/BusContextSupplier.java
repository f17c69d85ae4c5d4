/*
 * Zero-argument function that returns the Kodein captured at construction; BusProvider calls it as
 * $ref to reach the container for the bus lookup.
 */
package au.com.ds.ma.navigation;

import com.github.salomonbrys.kodein.Kodein;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class BusContextSupplier extends Lambda<Object> implements Function0<Object> {
   final Kodein ctx$inlined;

   @Override
   public final Kodein invoke() {
      return this.ctx$inlined;
   }

   public BusContextSupplier(Kodein ctx) {
      super(0);
      this.ctx$inlined = ctx;
   }
}
