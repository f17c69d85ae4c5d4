package au.com.ds.ma.h.view;

import a.d.b.j;

import au.com.ds.app.MainActivity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Looks up MainActivity in the client's container, keyed by type and tag. ColorPickerView passes a
 * null tag.
 */
public final class ActivityLookup extends j implements a.d.a.a_2 {
    final a.d.a.a_2 clientProvider;
    final Object tag;

    @Override // a.d.a.a_2
    public final Object a() {
        com.b.a.a.d client = (com.b.a.a.d) this.clientProvider.a();
        Object tag = this.tag;
        com.b.a.a.a.a_2 container = client.b();
        Type type = new com.b.a.a.g<MainActivity>() {
        }.a();
        boolean parameterized = type instanceof ParameterizedType;
        // A parameterized type is wrapped only when com.b.a.a.h.a() is true. Anything that is
        // neither parameterized nor a Class throws.
        if (parameterized && com.b.a.a.h.a()) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            type = (Type) new com.b.a.a.e(parameterizedType);
        } else if (!parameterized && !(type instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        return container.b(new com.b.a.a.d.a_2(type, tag)).a();
    }

    ActivityLookup(a.d.a.a_2 clientProvider, Object obj) {
        super(0);
        this.clientProvider = clientProvider;
        this.tag = obj;
    }
}
