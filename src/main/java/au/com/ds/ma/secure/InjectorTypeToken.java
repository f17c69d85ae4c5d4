package au.com.ds.ma.secure;

import au.com.ds.app.SecurityConfig;

/**
 * the type argument SecurityConfig is the type InjectorResolver looks up; change it and the
 * resolved instance changes
 */
public final class InjectorTypeToken extends com.b.a.a.g<SecurityConfig> {
   InjectorTypeToken() {
   }
}
