/*
 * Event reporting whether a sync succeeded. Equality follows the flag, and the hash is 1 for
 * success and 0 for failure; no getter exposes the flag.
 */
package au.com.ds.ma.events;

public final class SyncCompletedEvent {
    private final boolean success;

    public SyncCompletedEvent(boolean success) {
        this.success = success;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof SyncCompletedEvent) {
                SyncCompletedEvent that = (SyncCompletedEvent)other;
                if ((this.success == that.success ? 1 : 0) != 0) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        int value = this.success ? 1 : 0;
        return value != 0 ? 1 : value;
    }

    public String toString() {
        return "SyncCompletedEvent(success=" + this.success + ")";
    }
}
