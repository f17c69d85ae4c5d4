package au.com.ds.ma.secure;

import android.content.Context;

/**
 * the type argument Context is the type ContextResolver looks up; change it and the resolved
 * instance changes
 */
public final class ContextTypeToken extends com.b.a.a.g<Context> {
   ContextTypeToken() {
   }
}
