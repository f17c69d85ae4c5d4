package au.com.ds.ma.secure;

import au.com.ds.ma.events.AppEventBus;

import com.github.salomonbrys.kodein.TypeReference;

/**
 * the type argument AppEventBus is the type AppEventBusLookup looks up; change it and the
 * resolved instance changes
 */
public final class AppEventBusTypeToken extends TypeReference<AppEventBus> {
   AppEventBusTypeToken() {
   }
}
