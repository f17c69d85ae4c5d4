package au.com.ds.ma.h.action;

public final class ConstantProvider extends a.d.b.j implements a.d.a.a_2 {
    final com.b.a.a.d client;

    public final com.b.a.a.d getInstance() {
        return this.client;
    }

    /**
     * Returns the same client given to the constructor on every call.
     */
    @Override
    public Object a() {
        return getInstance();
    }

    public ConstantProvider(com.b.a.a.d client) {
        super(0);
        this.client = client;
    }
}
