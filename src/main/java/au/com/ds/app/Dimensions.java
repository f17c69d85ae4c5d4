/*
 * Immutable pair of bar heights with value equality over both fields.
 */
package au.com.ds.app;

public final class Dimensions {

    private final int statusBarHeight;
    private final int actionBarHeight;

    public Dimensions(int statusBarHeight, int actionBarHeight) {
        this.statusBarHeight = statusBarHeight;
        this.actionBarHeight = actionBarHeight;
    }

    public final int getStatusBarHeight() {
        return this.statusBarHeight;
    }

    public final int getActionBarHeight() {
        return this.actionBarHeight;
    }

    /**
     * Equal only when both heights match. The same reference returns true at once, and any other
     * type returns false.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Dimensions) {
                Dimensions dimensions = (Dimensions) other;
                boolean same;
                if (this.statusBarHeight == dimensions.statusBarHeight) {
                    same = true;
                } else {
                    same = false;
                }

                if (same) {
                    if (this.actionBarHeight == dimensions.actionBarHeight) {
                        same = true;
                    } else {
                        same = false;
                    }

                    if (same) {
                        return true;
                    }
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        // Combines the two heights with multiplier 31: heights 24 and 56 give 24 * 31 + 56 = 800.
        // Different pairs can share a hash, and equals tells them apart.
        return this.statusBarHeight * 31 + this.actionBarHeight;
    }

    public String toString() {
        return "Dimensions(statusBarHeight=" + this.statusBarHeight + ", actionBarHeight=" + this.actionBarHeight + ")";
    }
}
