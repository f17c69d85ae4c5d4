package au.com.ds.ma.secure;

import a.d.b.j;

public final class ComponentProvider extends j implements a.d.a.a_2 {
  final com.b.a.a.d client;

  public final com.b.a.a.d getDelegate() {
    return this.client;
  }

  public ComponentProvider(com.b.a.a.d client) {
    super(0);
    this.client = client;
  }

  @Override
  public Object a() {
    return this.getDelegate();
  }
}
