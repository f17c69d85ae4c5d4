package au.com.ds.ma.events;

/**
 * Empty events: the policy has changed
 */
public final class PolicyChangedEvent {
}
