/*
 * A shared callback that discards its result; call casts the result to Boolean, so any other
 * result type throws.
 */
package au.com.ds.ma.secure;

import au.com.ds.oakleaf.util.Callback;

final class NoOpResultCallback<T> implements Callback<T> {
  public static final NoOpResultCallback INSTANCE = new NoOpResultCallback();

  @Override
  public void call(Object result) {
    onResult((Boolean)result);
  }

  public final void onResult(Boolean result) {
  }
}
