package au.com.ds.ma.secure;

/**
 * the type argument SecurityServiceWrapper is the type EventBusResolver looks up; change it and
 * the resolved instance changes
 */
public final class EventBusTypeToken extends com.b.a.a.g<SecurityServiceWrapper> {
   EventBusTypeToken() {
   }
}
