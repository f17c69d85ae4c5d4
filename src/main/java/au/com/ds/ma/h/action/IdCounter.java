package au.com.ds.ma.h.action;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The counter starts at 0. maxResults (100), the limit of the query for all notes, is kept
 * separately and is never added to it here.
 */
public final class IdCounter {
    private static final int maxResults = 100;
    private static final AtomicInteger idCounter = new AtomicInteger(0);

    public static final AtomicInteger getIdCounter() {
        return idCounter;
    }

    public static final int getMaxResults() {
        return maxResults;
    }
}
