package au.com.ds.ma.secure;

import au.com.ds.app.SecurityConfig;

import com.github.salomonbrys.kodein.TypeReference;

/**
 * the type argument SecurityConfig is the type SecurityConfigLookup looks up; change it and the
 * resolved instance changes
 */
public final class SecurityConfigTypeToken extends TypeReference<SecurityConfig> {
   SecurityConfigTypeToken() {
   }
}
