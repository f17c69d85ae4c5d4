/*
 * Event carrying a lock flag. Instances are equal when the flags match, and the hash is 1 when
 * locked and 0 otherwise. There is no getter, so receivers can only compare or print the value.
 */
package au.com.ds.ma.events;

public final class SecurityLockEvent {
    private final boolean locked;

    public SecurityLockEvent(boolean locked) {
        this.locked = locked;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof SecurityLockEvent) {
                SecurityLockEvent that = (SecurityLockEvent)other;
                if ((this.locked == that.locked ? 1 : 0) != 0) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        int value = this.locked ? 1 : 0;
        return value != 0 ? 1 : value;
    }

    public String toString() {
        return "SecurityLockEvent(locked=" + this.locked + ")";
    }
}
