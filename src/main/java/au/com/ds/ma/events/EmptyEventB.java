package au.com.ds.ma.events;

/**
 * Empty events
 */
public final class EmptyEventB {
}
