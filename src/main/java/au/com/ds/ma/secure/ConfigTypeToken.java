package au.com.ds.ma.secure;

import au.com.ds.ma.event.EventBus;

/**
 * the type argument EventBus is the type ConfigInjectorResolver looks up; change it and the
 * resolved instance changes
 */
public final class ConfigTypeToken extends com.b.a.a.g<EventBus> {
   ConfigTypeToken() {
   }
}
