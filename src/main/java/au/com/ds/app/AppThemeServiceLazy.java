package au.com.ds.app;

import com.b.a.a.d;
import com.b.a.a.e;
import com.b.a.a.h;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class AppThemeServiceLazy extends a.d.b.j implements a.d.a.a_2 {
    final a.d.a.a_2 provider;
    final Object key;

    @Override
    public final Object a() {
        d container = (d) provider.a();
        Object keyValue = key;
        com.b.a.a.a.a_2 binder = container.b();
        Type type = new AppThemeServiceTypeToken().a();
        if (type instanceof ParameterizedType && h.a()) {
            ParameterizedType pType = (ParameterizedType) type;
            type = (Type) (new e(pType));
        } else if (!(type instanceof ParameterizedType) && !(type instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        return binder.b(new d.a_2(type, keyValue)).a();
    }

    AppThemeServiceLazy(a.d.a.a_2 provider, Object key) {
        super(0);
        this.provider = provider;
        this.key = key;
    }
}
