package au.com.ds.ma.secure;

import a.d.b.i;

final class ActionRunnable implements Runnable {

  private final a.d.a.a_2 action;

  ActionRunnable(a.d.a.a_2 action) {
    this.action = action;
  }

  @Override
  public final void run() {
    i.a(action.a(), "invoke(...)");
  }
}
