/*
 * Mutable holder for ten int colour values covering the note details view, the list, the toolbar
 * and two splitters. Every field has a getter and a setter. copy builds a new instance from ten
 * explicit values, and copyDefault lets a caller replace only some of them by setting mask bits
 * for the ones to keep from the source. equals, hashCode and toString all read the ten fields
 * through their getters, in constructor order.
 */
package au.com.ds.ma.theme;

public final class ThemeDetails {
    /**
     * The ten fields are plain ints with no range check, so any int the caller supplies is stored
     * and later compared as is.
     */
    private int noteDetailsBgColor;
    private int noteDetailsTextColor;
    private int noteDetailsButtonBgColor;
    private int listBgColor;
    private int listActiveItemBgColor;
    private int listItemTextColor;
    private int toolbarBgColor;
    private int toolbarPrimaryColor;
    private int detailsSplitterColor;
    private int listSplitterColor;

    /**
     * All ten parameters are ints, so swapping two arguments still compiles. This parameter order
     * is also the order that copy, equals, hashCode and toString follow.
     */
    public ThemeDetails(int noteDetailsBgColor, int noteDetailsTextColor, int noteDetailsButtonBgColor, int listBgColor, int listActiveItemBgColor, int listItemTextColor, int toolbarBgColor, int toolbarPrimaryColor, int detailsSplitterColor, int listSplitterColor) {
        this.noteDetailsBgColor = noteDetailsBgColor;
        this.noteDetailsTextColor = noteDetailsTextColor;
        this.noteDetailsButtonBgColor = noteDetailsButtonBgColor;
        this.listBgColor = listBgColor;
        this.listActiveItemBgColor = listActiveItemBgColor;
        this.listItemTextColor = listItemTextColor;
        this.toolbarBgColor = toolbarBgColor;
        this.toolbarPrimaryColor = toolbarPrimaryColor;
        this.detailsSplitterColor = detailsSplitterColor;
        this.listSplitterColor = listSplitterColor;
    }

    /**
     * equals, hashCode and toString call the getters rather than reading the fields directly, so
     * all three see the current values.
     */
    public final int getNoteDetailsBgColor() {
        return this.noteDetailsBgColor;
    }

    /**
     * Like every setter here, this changes a value that equals and hashCode read, so an instance
     * used as a hash key must not be changed while it is stored.
     */
    public final void setNoteDetailsBgColor(int noteDetailsBgColor) {
        this.noteDetailsBgColor = noteDetailsBgColor;
    }

    public final int getNoteDetailsTextColor() {
        return this.noteDetailsTextColor;
    }

    public final void setNoteDetailsTextColor(int noteDetailsTextColor) {
        this.noteDetailsTextColor = noteDetailsTextColor;
    }

    public final int getNoteDetailsButtonBgColor() {
        return this.noteDetailsButtonBgColor;
    }

    public final void setNoteDetailsButtonBgColor(int noteDetailsButtonBgColor) {
        this.noteDetailsButtonBgColor = noteDetailsButtonBgColor;
    }

    public final int getListBgColor() {
        return this.listBgColor;
    }

    public final void setListBgColor(int listBgColor) {
        this.listBgColor = listBgColor;
    }

    public final int getListActiveItemBgColor() {
        return this.listActiveItemBgColor;
    }

    public final void setListActiveItemBgColor(int listActiveItemBgColor) {
        this.listActiveItemBgColor = listActiveItemBgColor;
    }

    public final int getListItemTextColor() {
        return this.listItemTextColor;
    }

    public final void setListItemTextColor(int listItemTextColor) {
        this.listItemTextColor = listItemTextColor;
    }

    public final int getToolbarBgColor() {
        return this.toolbarBgColor;
    }

    public final void setToolbarBgColor(int toolbarBgColor) {
        this.toolbarBgColor = toolbarBgColor;
    }

    public final int getToolbarPrimaryColor() {
        return this.toolbarPrimaryColor;
    }

    public final void setToolbarPrimaryColor(int toolbarPrimaryColor) {
        this.toolbarPrimaryColor = toolbarPrimaryColor;
    }

    public final int getDetailsSplitterColor() {
        return this.detailsSplitterColor;
    }

    public final void setDetailsSplitterColor(int detailsSplitterColor) {
        this.detailsSplitterColor = detailsSplitterColor;
    }

    public final int getListSplitterColor() {
        return this.listSplitterColor;
    }

    public final void setListSplitterColor(int listSplitterColor) {
        this.listSplitterColor = listSplitterColor;
    }

    // Copies the details; each bit set in mask keeps the source's value for that field.
    public static ThemeDetails copyDefault(ThemeDetails details, int noteDetailsBgColor, int noteDetailsTextColor, int noteDetailsButtonBgColor, int listBgColor, int listActiveItemBgColor, int listItemTextColor, int toolbarBgColor, int toolbarPrimaryColor, int detailsSplitterColor, int listSplitterColor, int mask, Object ignored) {
        // Bits follow constructor order, from 1 for noteDetailsBgColor up to 512 for
        // listSplitterColor. For example, mask 3 keeps the source's two note details colours and
        // takes the other eight from the arguments. Mask 1023 sets all ten bits and gives a copy
        // equal to details, while mask 0 ignores details entirely. The last parameter is never
        // read.
        return details.copy((mask & 1) != 0 ? details.getNoteDetailsBgColor() : noteDetailsBgColor, (mask & 2) != 0 ? details.getNoteDetailsTextColor() : noteDetailsTextColor, (mask & 4) != 0 ? details.getNoteDetailsButtonBgColor() : noteDetailsButtonBgColor, (mask & 8) != 0 ? details.getListBgColor() : listBgColor, (mask & 16) != 0 ? details.getListActiveItemBgColor() : listActiveItemBgColor, (mask & 32) != 0 ? details.getListItemTextColor() : listItemTextColor, (mask & 64) != 0 ? details.getToolbarBgColor() : toolbarBgColor, (mask & 128) != 0 ? details.getToolbarPrimaryColor() : toolbarPrimaryColor, (mask & 256) != 0 ? details.getDetailsSplitterColor() : detailsSplitterColor, (mask & 512) != 0 ? details.getListSplitterColor() : listSplitterColor);
    }

    /**
     * Always returns a new instance, even when every value matches this one, so the receiver is
     * never changed.
     */
    public final ThemeDetails copy(int noteDetailsBgColor, int noteDetailsTextColor, int noteDetailsButtonBgColor, int listBgColor, int listActiveItemBgColor, int listItemTextColor, int toolbarBgColor, int toolbarPrimaryColor, int detailsSplitterColor, int listSplitterColor) {
        return new ThemeDetails(noteDetailsBgColor, noteDetailsTextColor, noteDetailsButtonBgColor, listBgColor, listActiveItemBgColor, listItemTextColor, toolbarBgColor, toolbarPrimaryColor, detailsSplitterColor, listSplitterColor);
    }

    @Override
    public boolean equals(Object other) {
        // The identity case returns true at once, while a null or non-ThemeDetails other falls
        // through to false.
        if (this != other) {
            if (other instanceof ThemeDetails) {
                ThemeDetails otherDetails = (ThemeDetails)other;
                boolean same;
                // Each step below keeps same false once any earlier pair has differed, so the
                // result is true only when all ten pairs match.
                if (this.getNoteDetailsBgColor() == otherDetails.getNoteDetailsBgColor()) {
                    same = true;
                } else {
                    same = false;
                }
                if (!same || this.getNoteDetailsTextColor() != otherDetails.getNoteDetailsTextColor()) {
                    same = false;
                } else {
                    same = true;
                }
                if (!same || this.getNoteDetailsButtonBgColor() != otherDetails.getNoteDetailsButtonBgColor()) {
                    same = false;
                } else {
                    same = true;
                }
                if (!same || this.getListBgColor() != otherDetails.getListBgColor()) {
                    same = false;
                } else {
                    same = true;
                }
                if (!same || this.getListActiveItemBgColor() != otherDetails.getListActiveItemBgColor()) {
                    same = false;
                } else {
                    same = true;
                }
                if (!same || this.getListItemTextColor() != otherDetails.getListItemTextColor()) {
                    same = false;
                } else {
                    same = true;
                }
                if (!same || this.getToolbarBgColor() != otherDetails.getToolbarBgColor()) {
                    same = false;
                } else {
                    same = true;
                }
                if (!same || this.getToolbarPrimaryColor() != otherDetails.getToolbarPrimaryColor()) {
                    same = false;
                } else {
                    same = true;
                }
                if (!same || this.getDetailsSplitterColor() != otherDetails.getDetailsSplitterColor()) {
                    same = false;
                } else {
                    same = true;
                }
                // The last pair decides the result only if the nine pairs before it all matched.
                if (same && this.getListSplitterColor() == otherDetails.getListSplitterColor()) {
                    return true;
                }
            }

            // Reached both for a null or non-ThemeDetails other and when any pair differed.
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Folds the ten values with multiplier 31 in constructor order, wrapping on int overflow.
        // For example, noteDetailsBgColor 1 with the rest 0 hashes to 31 to the ninth power
        // wrapped to a signed int, while listSplitterColor 1 alone hashes to 1.
        return ((((((((this.getNoteDetailsBgColor() * 31 + this.getNoteDetailsTextColor()) * 31 + this.getNoteDetailsButtonBgColor()) * 31 + this.getListBgColor()) * 31 + this.getListActiveItemBgColor()) * 31 + this.getListItemTextColor()) * 31 + this.getToolbarBgColor()) * 31 + this.getToolbarPrimaryColor()) * 31 + this.getDetailsSplitterColor()) * 31 + this.getListSplitterColor();
    }

    @Override
    public String toString() {
        // Lists all ten values in constructor order under the label ThemeDetailsImpl.
        return "ThemeDetailsImpl(noteDetailsBgColor=" + this.getNoteDetailsBgColor() + ", noteDetailsTextColor=" + this.getNoteDetailsTextColor() + ", noteDetailsButtonBgColor=" + this.getNoteDetailsButtonBgColor() + ", listBgColor=" + this.getListBgColor() + ", listActiveItemBgColor=" + this.getListActiveItemBgColor() + ", listItemTextColor=" + this.getListItemTextColor() + ", toolbarBgColor=" + this.getToolbarBgColor() + ", toolbarPrimaryColor=" + this.getToolbarPrimaryColor() + ", detailsSplitterColor=" + this.getDetailsSplitterColor() + ", listSplitterColor=" + this.getListSplitterColor() + ")";
    }
}
