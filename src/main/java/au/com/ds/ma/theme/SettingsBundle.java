/*
 * Carries the per-style custom colour map together with the current settings, the shape the stored
 * settings JSON is read into. The constructor requires both values to be non-null, and they are
 * compared and hashed by value.
 */
package au.com.ds.ma.theme;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class SettingsBundle {

    private final HashMap<ThemeStyle, ThemeDetails> customThemes;
    private final AppSettings settings;

    /**
     * Returns the stored map itself, so changes made through it change this bundle's contents and
     * its equals and hashCode results.
     */
    public final HashMap<ThemeStyle, ThemeDetails> getCustomThemes() {
        return this.customThemes;
    }

    public final AppSettings getSettings() {
        return this.settings;
    }

    @Override
    public boolean equals(Object obj) {
        if(this != obj) {
            if(obj instanceof SettingsBundle) {
                SettingsBundle other = (SettingsBundle)obj;
                if(Intrinsics.areEqual(this.customThemes, other.customThemes) && Intrinsics.areEqual(this.settings, other.settings)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        HashMap<ThemeStyle, ThemeDetails> customThemes = this.customThemes;
        // The settings hash is added to 31 times the map hash, covering the same two fields as
        // equals.
        int result = (customThemes != null?customThemes.hashCode():0) * 31;
        AppSettings settings = this.settings;
        return result + (settings != null?settings.hashCode():0);
    }

    @Override
    public String toString() {
        return "SettingsBundle(customThemes=" + this.customThemes + ", settings=" + this.settings + ")";
    }

    public SettingsBundle(HashMap<ThemeStyle, ThemeDetails> customThemes, AppSettings settings) {
        Intrinsics.checkParameterIsNotNull(customThemes, "customThemes");
        Intrinsics.checkParameterIsNotNull(settings, "settings");

        this.customThemes = customThemes;
        this.settings = settings;
    }
}
