package au.com.ds.ma.secure;

import au.com.ds.ma.events.AppEventBus;

import com.github.salomonbrys.kodein.TypeReference;

/**
 * the type argument AppEventBus is the type ConfigInjectorResolver looks up; change it and the
 * resolved instance changes
 */
public final class ConfigTypeToken extends TypeReference<AppEventBus> {
   ConfigTypeToken() {
   }
}
