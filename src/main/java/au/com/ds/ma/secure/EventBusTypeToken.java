package au.com.ds.ma.secure;

import com.github.salomonbrys.kodein.TypeReference;

/**
 * the type argument SecurityServiceClient is the type EventBusResolver looks up; change it and
 * the resolved instance changes
 */
public final class EventBusTypeToken extends TypeReference<SecurityServiceClient> {
   EventBusTypeToken() {
   }
}
