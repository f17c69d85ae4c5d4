/*
 * Runs a Kotlin no-argument function as a Runnable; run invokes it and throws if the function
 * returns null.
 */
package au.com.ds.ma.secure;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

final class ActionRunnable implements Runnable {

  private final Function0 action;

  ActionRunnable(Function0 action) {
    this.action = action;
  }

  @Override
  public final void run() {
    Intrinsics.checkExpressionValueIsNotNull(action.invoke(), "invoke(...)");
  }
}
