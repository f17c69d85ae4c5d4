package au.com.ds.ma.events;

/**
 * Empty events: the ads are to be refreshed
 */
public final class RefreshAdsEvent {
}
