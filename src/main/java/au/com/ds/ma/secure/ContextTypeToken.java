package au.com.ds.ma.secure;

import android.content.Context;

public final class ContextTypeToken extends com.b.a.a.g<Context> {
  ContextTypeToken() {
  }
}
