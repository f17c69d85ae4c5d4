package au.com.ds.ma.secure;

import au.com.ds.app.SecurityConfig;

import com.github.salomonbrys.kodein.TypeReference;

/**
 * the type argument SecurityConfig is the type ConfigLookup looks up; change it and the
 * resolved instance changes
 */
public final class ConfigTypeToken extends TypeReference<SecurityConfig> {
   ConfigTypeToken() {
   }
}
