package au.com.ds.app;

import com.b.a.a.d;

public final class ActivityProvider extends a.d.b.j implements a.d.a.a_2 {
    final d client;

    public final d getClient() {
        return client;
    }

    public ActivityProvider(d client) {
        super(0);
        this.client = client;
    }

    @Override
    public Object a() {
        return getClient();
    }
}
