/*
 * Each invoke asks clientProvider for the injector again and resolves a new lookup keyed by the
 * token's type and the input tag, so nothing is cached between calls.
 */
package au.com.ds.ma.secure;

import com.github.salomonbrys.kodein.Kodein;
import com.github.salomonbrys.kodein.KodeinContainer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

// Resolves SecurityServiceClient's Context from the container supplied by clientProvider.
public final class ClientContextLookup extends Lambda implements Function0 {
  final Function0<Kodein> clientProvider;
  /**
   * Tag half of the binding key, passed unchanged into Kodein.Bind.
   */
  final Object input;

  @Override
  public final Object invoke() {
    Kodein client = this.clientProvider.invoke();
    Object input = this.input;
    KodeinContainer container = client.getContainer();
    ContextTypeToken token = new ContextTypeToken();
    Type type = token.getTrueType();
    boolean check;
    if (type instanceof ParameterizedType) {
      // getType() wraps a parameterized type where Kodein needs it
      type = token.getType();
    }
    else {
      // Any other Type, such as a type variable or wildcard, throws here, so the container is
      // never queried with it.
      check = type instanceof Class;
      if (!check) {
        throw new RuntimeException("Invalid TypeToken; must specify type parameters");
      }
    }

    return container.nonNullProvider(new Kodein.Bind(type, input)).invoke();
  }

  ClientContextLookup(Function0<Kodein> clientProvider, Object input) {
    super(0);
    this.clientProvider = clientProvider;
    this.input = input;
  }
}
