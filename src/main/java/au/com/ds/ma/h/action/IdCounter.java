package au.com.ds.ma.h.action;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The counter starts at 0. startId (100) is kept separately and is never added to it here.
 */
public final class IdCounter {
    private static final int startId = 100;
    private static final AtomicInteger idCounter = new AtomicInteger(0);

    public static final AtomicInteger getIdCounter() {
        return idCounter;
    }

    public static final int getStartId() {
        return startId;
    }
}
