/*
 * Event requesting a restart. Its flag says whether the auth token must also be reset, and
 * AppHttpClient posts it with true when a request fails with an OakleafException. Equality and
 * hash depend only on the flag.
 */
package au.com.ds.ma.events;

/**
 * Restart required
 */
public final class RestartEvent {
    private final boolean resetAuthToken;

    public RestartEvent(boolean resetAuthToken) {
        this.resetAuthToken = resetAuthToken;
    }

    /**
     * When bit 0 of mask is set, the passed flag is ignored and false is used. The no-arg
     * constructor passes mask 1, so RestartEvent() equals new RestartEvent(false).
     */
    public RestartEvent(boolean resetAuthToken, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? false : resetAuthToken);
    }

    public final boolean getResetAuthToken() {
        return this.resetAuthToken;
    }

    public RestartEvent() {
        this(false, 1, null);
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof RestartEvent) {
                RestartEvent that = (RestartEvent)other;
                if ((this.resetAuthToken == that.resetAuthToken ? 1 : 0) != 0) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Hashes to 1 when the reset flag is true and 0 when it is false.
     */
    public int hashCode() {
        int value = this.resetAuthToken ? 1 : 0;
        return value != 0 ? 1 : value;
    }

    public String toString() {
        return "RestartEvent(resetAuthToken=" + this.resetAuthToken + ")";
    }
}
