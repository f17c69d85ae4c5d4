package au.com.ds.app;

import com.b.a.a.d;

public final class AppThemeServiceFactory extends a.d.b.j implements a.d.a.a_2 {
    final d container;

    public final d getContainer() {
        return container;
    }

    public AppThemeServiceFactory(d container) {
        super(0);
        this.container = container;
    }

    @Override
    public Object a() {
        return getContainer();
    }
}
