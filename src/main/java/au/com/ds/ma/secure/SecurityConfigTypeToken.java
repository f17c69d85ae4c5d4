package au.com.ds.ma.secure;

import au.com.ds.app.SecurityConfig;

/**
 * the type argument SecurityConfig is the type SecurityConfigResolver looks up; change it and the
 * resolved instance changes
 */
public final class SecurityConfigTypeToken extends com.b.a.a.g<SecurityConfig> {
   SecurityConfigTypeToken() {
   }
}
