/*
 * Immutable pair of a PolicyOptionType and an optional expiry Date, compared by value so that
 * lists of options in PolicyDetails compare and hash element by element.
 */
package au.com.ds.oakleaf.rest.policy;

import kotlin.jvm.internal.Intrinsics;

import java.util.Date;

public final class Option {
    private final PolicyOptionType id;
    /**
     * Null means no expiry. PolicyDetailsKt.fromJson also produces null when the stored value is
     * 0.
     */
    private final Date expires;

    public Option(PolicyOptionType id, Date expires) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        this.id = id;
        this.expires = expires;
    }

    public final Date getExpires() {
        return this.expires;
    }

    public final PolicyOptionType getId() {
        return this.id;
    }

    public String toString() {
        // A null expiry prints as 0, which matches how a 0 millisecond value is read back as null.
        return "Option{id='" + this.id + "', expires=" + (expires == null ? 0L : this.expires.getTime()) + '}';
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof Option) {
            Option other = (Option) obj;
            if (Intrinsics.areEqual(this.id, other.id) && Intrinsics.areEqual(this.expires, other.expires)) {
                return true;
            }
        }

        return false;
    }

    public int hashCode() {
        int result = this.id != null ? this.id.hashCode() : 0;
        result = result * 31 + (this.expires != null ? this.expires.hashCode() : 0);
        return result;
    }
}
