package au.com.ds.ma.sync;

/**
 * Age of the last sync after which a full cloud sync is requested.
 */
public final class SyncIntervals {

    /**
     * 10 * 60 * 1000 = 600000 ms, which is ten minutes between full syncs.
     */
    private static final int intervalMillis = 10 * 60 * 1000;

    public static final int getIntervalMillis() {
        return intervalMillis;
    }
}
