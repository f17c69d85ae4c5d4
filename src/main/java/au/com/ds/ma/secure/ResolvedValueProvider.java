package au.com.ds.ma.secure;

import a.d.b.j;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

// Resolves the Context instance from the container supplied by clientProvider.
public final class ResolvedValueProvider extends j implements a.d.a.a_2 {
  final a.d.a.a_2<com.b.a.a.d> clientProvider;
  final Object input;

  @Override
  public final Object a() {
    com.b.a.a.d client = (com.b.a.a.d)this.clientProvider.a();
    Object input = this.input;
    com.b.a.a.a.a_2 container = client.b();
    Type type = (new ContextTypeToken()).a();
    boolean check;
    if (type instanceof ParameterizedType) {
      check = com.b.a.a.h.a();
      if (check) {
        type = (Type) new com.b.a.a.e((ParameterizedType) type);
      }
    }
    else {
      check = type instanceof Class;
      if (!check) {
        throw new RuntimeException("Invalid TypeToken; must specify type parameters");
      }
    }

    return container.b(new com.b.a.a.d.a_2(type, input)).a();
  }

  ResolvedValueProvider(a.d.a.a_2 clientProvider, Object input) {
    super(0);
    this.clientProvider = clientProvider;
    this.input = input;
  }
}
