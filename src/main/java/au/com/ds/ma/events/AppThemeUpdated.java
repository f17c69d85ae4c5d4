/*
 * Event carrying a ThemeKey, with equality and hash based only on that key; a null key is allowed
 * and hashes to 0. toString includes the key, which is what AppEventBus prints when it logs the
 * post.
 */
package au.com.ds.ma.events;

import au.com.ds.ma.theme.ThemeKey;

public final class AppThemeUpdated {
    private final ThemeKey update;

    public AppThemeUpdated(ThemeKey update) {
        this.update = update;
    }

    public final ThemeKey getUpdate() {
        return this.update;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof AppThemeUpdated) {
                AppThemeUpdated that = (AppThemeUpdated)other;
                if (kotlin.jvm.internal.Intrinsics.areEqual(this.update, that.update)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        return this.update != null ? this.update.hashCode() : 0;
    }

    public String toString() {
        return "AppThemeUpdated(update=" + this.update + ")";
    }
}
