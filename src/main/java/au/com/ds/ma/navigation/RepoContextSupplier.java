package au.com.ds.ma.navigation;

/**
 * Returns the context captured at construction, so resolution can happen later.
 */
public final class RepoContextSupplier extends a.d.b.j implements a.d.a.a_2 {
   final com.b.a.a.d ctx$inlined;

   public final com.b.a.a.d invoke() {
      return this.ctx$inlined;
   }

   public RepoContextSupplier(com.b.a.a.d ctx) {
      super(0);
      this.ctx$inlined = ctx;
   }

   @Override
   public Object a() {
      return this.invoke();
   }
}
