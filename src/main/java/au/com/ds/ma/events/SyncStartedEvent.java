package au.com.ds.ma.events;

/**
 * Empty events: a cloud sync has started
 */
public final class SyncStartedEvent {
}
