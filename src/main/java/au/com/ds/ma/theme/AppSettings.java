/*
 * Holds four mutable user settings: theme style, note text size, list item height and whether
 * details show in the list. Instances compare and hash by value over all four fields. The copy
 * methods build a fresh object rather than changing the receiver, and the static copy takes a bit
 * mask saying which values to keep from an existing instance, so callers can override only some of
 * them.
 */
package au.com.ds.ma.theme;

import kotlin.jvm.internal.Intrinsics;

public final class AppSettings {

    /**
     * Never null: the constructor and setStyle both reject null with an exception.
     */
    private ThemeStyle style;
    private float noteDetailsTextSize;
    private int listItemHeight;
    private boolean showDetailsInList;

    public AppSettings(ThemeStyle style, float noteDetailsTextSize, int listItemHeight, boolean showDetailsInList) {
        Intrinsics.checkParameterIsNotNull(style, "style");

        this.style = style;
        this.noteDetailsTextSize = noteDetailsTextSize;
        this.listItemHeight = listItemHeight;
        this.showDetailsInList = showDetailsInList;
    }

    public ThemeStyle getStyle() {
        return this.style;
    }

    public void setStyle(ThemeStyle style) {
        Intrinsics.checkParameterIsNotNull(style, "<set-?>");
        this.style = style;
    }

    public void setNoteDetailsTextSize(float noteDetailsTextSize) {
        this.noteDetailsTextSize = noteDetailsTextSize;
    }

    public float getNoteDetailsTextSize() {
        return this.noteDetailsTextSize;
    }

    public void setListItemHeight(int listItemHeight) {
        this.listItemHeight = listItemHeight;
    }

    public int getListItemHeight() {
        return this.listItemHeight;
    }

    public void setShowDetailsInList(boolean showDetailsInList) {
        this.showDetailsInList = showDetailsInList;
    }

    public boolean getShowDetailsInList() {
        return this.showDetailsInList;
    }

    // Every value whose bit is set in mask is taken from the given settings instead of the argument.
    public static AppSettings copy(AppSettings settings, ThemeStyle style, float noteDetailsTextSize, int listItemHeight, boolean showDetailsInList, int mask, Object marker) {
        // Bit 1 is style, 2 is text size, 4 is item height and 8 is the details flag. Example:
        // mask 5 keeps style and item height from settings and takes text size and the flag from
        // the arguments; mask 15 keeps all four, giving an equal but separate object.
        if((mask & 1) != 0) {
            style = settings.getStyle();
        }

        if((mask & 2) != 0) {
            noteDetailsTextSize = settings.getNoteDetailsTextSize();
        }

        if((mask & 4) != 0) {
            listItemHeight = settings.getListItemHeight();
        }

        if((mask & 8) != 0) {
            showDetailsInList = settings.getShowDetailsInList();
        }

        // The null check inside the instance copy still applies, so a cleared bit 1 together with
        // a null style argument throws.
        return settings.copy(style, noteDetailsTextSize, listItemHeight, showDetailsInList);
    }

    public final AppSettings copy(ThemeStyle style, float noteDetailsTextSize, int listItemHeight, boolean showDetailsInList) {
        Intrinsics.checkParameterIsNotNull(style, "style");

        return new AppSettings(style, noteDetailsTextSize, listItemHeight, showDetailsInList);
    }

    @Override
    public String toString() {
        return "AppSettingsImpl(style=" + this.getStyle() + ", noteDetailsTextSize=" + this.getNoteDetailsTextSize() + ", listItemHeight=" + this.getListItemHeight() + ", showDetailsInList=" + this.getShowDetailsInList() + ")";
    }

    @Override
    public int hashCode() {
        ThemeStyle style = this.getStyle();
        // Float.floatToIntBits matches the Float.compare test in equals, so NaN sizes hash alike
        // and 0.0 and -0.0 hash apart, keeping equal objects on equal hashes.
        int result = (((style != null?style.hashCode():0) * 31 + Float.floatToIntBits(this.getNoteDetailsTextSize())) * 31 + this.getListItemHeight()) * 31;
        return result + (this.getShowDetailsInList()?1:0);
    }

    @Override
    public boolean equals(Object obj) {
        if(this != obj) {
            if(obj instanceof AppSettings) {
                AppSettings other = (AppSettings)obj;
                // Float.compare treats NaN as equal to itself and 0.0 as unequal to -0.0, unlike
                // ==.
                if(Intrinsics.areEqual(this.getStyle(), other.getStyle()) && Float.compare(this.getNoteDetailsTextSize(), other.getNoteDetailsTextSize()) == 0) {
                    boolean matches;
                    if(this.getListItemHeight() == other.getListItemHeight()) {
                        matches = true;
                    } else {
                        matches = false;
                    }

                    if(matches) {
                        matches = true;
                    } else {
                        matches = false;
                    }

                    if(matches && this.getShowDetailsInList() == other.getShowDetailsInList()) {
                        matches = true;
                    } else {
                        matches = false;
                    }

                    if(matches) {
                        return true;
                    }
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
