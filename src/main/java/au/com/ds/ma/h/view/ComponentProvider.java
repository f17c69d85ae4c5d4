package au.com.ds.ma.h.view;

import a.d.b.j;

/**
 * Returns the client captured at construction, the same instance on every call.
 */
public final class ComponentProvider extends j implements a.d.a.a_2 {
    final com.b.a.a.d client;

    public final com.b.a.a.d getComponent() {
        return this.client;
    }

    public ComponentProvider(com.b.a.a.d client) {
        super(0);
        this.client = client;
    }

    @Override // a.d.a.a_2
    public Object a() {
        return getComponent();
    }
}
