package au.com.ds.ma.secure;

import android.content.Context;

import com.github.salomonbrys.kodein.TypeReference;

/**
 * the type argument Context is the type ContextLookup, ServiceContextLookup and
 * ClientContextLookup look up; change it and the resolved instance changes
 */
public final class ContextTypeToken extends TypeReference<Context> {
  ContextTypeToken() {
  }
}
