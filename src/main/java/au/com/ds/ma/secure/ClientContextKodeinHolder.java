/*
 * Wraps one injector as a no-argument function, so code that takes a provider gets the same
 * instance back on every invoke.
 */
package au.com.ds.ma.secure;

import com.github.salomonbrys.kodein.Kodein;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ClientContextKodeinHolder extends Lambda implements Function0 {
  final Kodein client;

  public final Kodein getDelegate() {
    return this.client;
  }

  public ClientContextKodeinHolder(Kodein client) {
    super(0);
    this.client = client;
  }

  @Override
  public Object invoke() {
    return this.getDelegate();
  }
}
