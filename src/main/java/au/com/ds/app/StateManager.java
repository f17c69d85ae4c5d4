/*
 * Saves and restores the main list screen's state in Kotpref-backed preferences. It keeps the
 * chosen list mode, one filter ordinal and one sort ordinal for each of the five modes, the search
 * query, and an active note id. loadViewMode turns the stored ordinals back into a MainViewMode
 * and falls back to defaults on any failure. saveViewMode writes the mode and only that mode's
 * slots inside one bulk edit. Each accessor must use the delegates index whose name matches its
 * slot, because that name is the preference key.
 */
package au.com.ds.app;

import au.com.ds.ma.navigation.MainViewMode;
import au.com.ds.ma.navigation.MainViewMode.ListViewFilter;
import au.com.ds.ma.navigation.MainViewMode.ListViewMode;
import au.com.ds.oakleaf.model.NoteRepository.SortField;

import com.chibatching.kotpref.KotprefModel;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

public final class StateManager extends KotprefModel {

    /**
     * Lets callers leave out the argument. When bit 0 of mask is set, the passed mode is replaced
     * by null, so the stored list mode is used. The marker argument is ignored.
     */
    public static MainViewMode loadViewMode$default(StateManager manager, ListViewMode forceListViewMode, int mask, Object marker) {
        if ((mask & 1) != 0) {
            forceListViewMode = null;
        }

        return manager.loadViewMode(forceListViewMode);
    }

    /**
     * Builds the view mode from preferences. The list mode is forceListViewMode when one is given,
     * otherwise the stored ordinal, and the filter and sort come from that mode's own slot. Any
     * exception raised here ends in the catch and returns the fallback.
     */
    public final MainViewMode loadViewMode(ListViewMode forceListViewMode) {
        MainViewMode fallback;
        try {
            ListViewMode lvm = forceListViewMode;
            if (forceListViewMode == null) {
                // Stored ordinal, defaulting to 2, the third ListViewMode constant. A value
                // outside the enum throws ArrayIndexOutOfBoundsException, which the catch turns
                // into the fallback.
                lvm = ListViewMode.values()[this.getListViewMode()];
            }

            // Each mode reads its own pair of slots: FAVORITES uses 0, INBOX 1, HOME 2, BIN 3 and
            // SEARCH 4. For example, mode BIN with listViewFilter3 = 1 and sortMode3 = 2 yields
            // the second ListViewFilter and the third SortField.
            switch (lvm) {
                case FAVORITES:
                    return new MainViewMode(lvm, ListViewFilter.values()[this.getListViewFilter0()], SortField.values()[this.getSortMode0()], (String) null, 8, null);
                case INBOX:
                    return new MainViewMode(lvm, ListViewFilter.values()[this.getListViewFilter1()], SortField.values()[this.getSortMode1()], (String) null, 8, null);
                case HOME:
                    return new MainViewMode(lvm, ListViewFilter.values()[this.getListViewFilter2()], SortField.values()[this.getSortMode2()], (String) null, 8, null);
                case BIN:
                    return new MainViewMode(lvm, ListViewFilter.values()[this.getListViewFilter3()], SortField.values()[this.getSortMode3()], (String) null, 8, null);
                case SEARCH:
                    // Only the SEARCH branch passes the stored query; the other branches pass null
                    // and 8 in its place.
                    return new MainViewMode(lvm, ListViewFilter.values()[this.getListViewFilter4()], SortField.values()[this.getSortMode4()], this.getSearchQuery());
                default:
                    // A constant not covered above throws here and is caught too, so it ends in
                    // the fallback rather than escaping the method.
                    throw new NoWhenBranchMatchedException();
            }
        } catch (Exception e) {
            // Stored values that no longer map to an enum constant fall back to the defaults
            fallback = new MainViewMode((ListViewMode) null, (ListViewFilter) null, (SortField) null, (String) null, 15, null);
        }

        return fallback;
    }

    /**
     * Writes the mode ordinal and then only the active mode's pair of slots, so every other mode
     * keeps its filter and sort for when it is chosen again. A later loadViewMode for the same
     * mode restores exactly what was saved here.
     */
    public final void saveViewMode(MainViewMode viewMode) {
        Intrinsics.checkParameterIsNotNull(viewMode, "viewMode");
        // Every write in this method sits between beginBulkEdit() and commitBulkEdit(); keep new
        // writes inside that pair.
        this.beginBulkEdit();
        this.setListViewMode(viewMode.getListViewMode().ordinal());
        switch (viewMode.getListViewMode()) {
            case FAVORITES:
                setListViewFilter0(viewMode.getListViewFilter().ordinal());
                setSortMode0(viewMode.getSortMode().ordinal());
                break;
            case INBOX:
                setListViewFilter1(viewMode.getListViewFilter().ordinal());
                setSortMode1(viewMode.getSortMode().ordinal());
                break;
            case HOME:
                setListViewFilter2(viewMode.getListViewFilter().ordinal());
                setSortMode2(viewMode.getSortMode().ordinal());
                break;
            case BIN:
                setListViewFilter3(viewMode.getListViewFilter().ordinal());
                setSortMode3(viewMode.getSortMode().ordinal());
                break;
            case SEARCH:
                setListViewFilter4(viewMode.getListViewFilter().ordinal());
                setSortMode4(viewMode.getSortMode().ordinal());
                // Only SEARCH saves the query, so the last query saved while in search is the one
                // loadViewMode returns.
                setSearchQuery(viewMode.getSearchQuery());
                break;
        }
        this.commitBulkEdit();
    }

    /**
     * Defaults to -1 when never written; saveViewMode and loadViewMode do not touch it.
     */
    private final ReadWriteProperty activeNoteId = this.intPref(-1, (String) null);

    public final int getActiveNoteId() {
        return ((Number) this.activeNoteId.getValue(this, delegates[0])).intValue();
    }

    public final void setActiveNoteId(int value) {
        this.activeNoteId.setValue(this, delegates[0], Integer.valueOf(value));
    }

    /**
     * Ordinal of a ListViewMode, defaulting to 2; loadViewMode reads it only when no mode is
     * forced.
     */
    private final ReadWriteProperty listViewMode = this.intPref(2, (String) null);

    public final void setListViewMode(int value) {
        this.listViewMode.setValue(this, delegates[1], Integer.valueOf(value));
    }

    public final int getListViewMode() {
        return ((Number) this.listViewMode.getValue(this, delegates[1])).intValue();
    }

    /**
     * Kotpref's own default (empty string) and key (the property name); the setter still rejects
     * null.
     */
    private final ReadWriteProperty searchQuery = this.stringPref("", (String) null);

    public final void setSearchQuery(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.searchQuery.setValue(this, delegates[2], value);
    }

    public final String getSearchQuery() {
        return (String) this.searchQuery.getValue(this, delegates[2]);
    }

    /**
     * Slots 0 to 4 hold one filter ordinal and one sort ordinal per list mode, in the order
     * FAVORITES, INBOX, HOME, BIN, SEARCH. Each defaults to 0, the first constant of its enum.
     */
    private final ReadWriteProperty listViewFilter0 = this.intPref(0, (String) null);

    public final void setListViewFilter0(int value) {
        this.listViewFilter0.setValue(this, delegates[3], Integer.valueOf(value));
    }

    public final int getListViewFilter0() {
        return ((Number) this.listViewFilter0.getValue(this, delegates[3])).intValue();
    }

    private final ReadWriteProperty sortMode0 = this.intPref(0, (String) null);

    public final void setSortMode0(int value) {
        this.sortMode0.setValue(this, delegates[4], Integer.valueOf(value));
    }

    public final int getSortMode0() {
        return ((Number) this.sortMode0.getValue(this, delegates[4])).intValue();
    }

    private final ReadWriteProperty listViewFilter1 = this.intPref(0, (String) null);

    public final void setListViewFilter1(int value) {
        this.listViewFilter1.setValue(this, delegates[5], Integer.valueOf(value));
    }

    public final int getListViewFilter1() {
        return ((Number) this.listViewFilter1.getValue(this, delegates[5])).intValue();
    }

    private final ReadWriteProperty sortMode1 = this.intPref(0, (String) null);

    public final void setSortMode1(int value) {
        this.sortMode1.setValue(this, delegates[6], Integer.valueOf(value));
    }

    public final int getSortMode1() {
        return ((Number) this.sortMode1.getValue(this, delegates[6])).intValue();
    }

    private final ReadWriteProperty listViewFilter2 = this.intPref(0, (String) null);

    public final void setListViewFilter2(int value) {
        this.listViewFilter2.setValue(this, delegates[7], Integer.valueOf(value));
    }

    public final int getListViewFilter2() {
        return ((Number) this.listViewFilter2.getValue(this, delegates[7])).intValue();
    }

    private final ReadWriteProperty sortMode2 = this.intPref(0, (String) null);

    public final void setSortMode2(int value) {
        this.sortMode2.setValue(this, delegates[8], Integer.valueOf(value));
    }

    public final int getSortMode2() {
        return ((Number) this.sortMode2.getValue(this, delegates[8])).intValue();
    }

    private final ReadWriteProperty listViewFilter3 = this.intPref(0, (String) null);

    public final void setListViewFilter3(int value) {
        this.listViewFilter3.setValue(this, delegates[9], Integer.valueOf(value));
    }

    public final int getListViewFilter3() {
        return ((Number) this.listViewFilter3.getValue(this, delegates[9])).intValue();
    }

    private final ReadWriteProperty sortMode3 = this.intPref(0, (String) null);

    public final void setSortMode3(int value) {
        this.sortMode3.setValue(this, delegates[10], Integer.valueOf(value));
    }

    public final int getSortMode3() {
        return ((Number) this.sortMode3.getValue(this, delegates[10])).intValue();
    }

    private final ReadWriteProperty listViewFilter4 = this.intPref(0, (String) null);

    public final void setListViewFilter4(int value) {
        this.listViewFilter4.setValue(this, delegates[11], Integer.valueOf(value));
    }

    public final int getListViewFilter4() {
        return ((Number) this.listViewFilter4.getValue(this, delegates[11])).intValue();
    }

    private final ReadWriteProperty sortMode4 = this.intPref(0, (String) null);

    public final void setSortMode4(int value) {
        this.sortMode4.setValue(this, delegates[12], Integer.valueOf(value));
    }

    public final int getSortMode4() {
        return ((Number) this.sortMode4.getValue(this, delegates[12])).intValue();
    }

    /**
     * Entries 3 to 12 are named listViewFilter_N and sortMode_N. Each delegate has a null key, so
     * Kotpref uses these names as the preference keys. The order must match the indices the
     * accessors above pass.
     */
    static final KProperty[] delegates = new KProperty[]{
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(StateManager.class), "activeNoteId", "getActiveNoteId()I")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(StateManager.class), "listViewMode", "getListViewMode()I")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(StateManager.class), "searchQuery", "getSearchQuery()Ljava/lang/String;")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(StateManager.class), "listViewFilter_0", "getListViewFilter_0()I")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(StateManager.class), "sortMode_0", "getSortMode_0()I")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(StateManager.class), "listViewFilter_1", "getListViewFilter_1()I")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(StateManager.class), "sortMode_1", "getSortMode_1()I")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(StateManager.class), "listViewFilter_2", "getListViewFilter_2()I")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(StateManager.class), "sortMode_2", "getSortMode_2()I")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(StateManager.class), "listViewFilter_3", "getListViewFilter_3()I")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(StateManager.class), "sortMode_3", "getSortMode_3()I")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(StateManager.class), "listViewFilter_4", "getListViewFilter_4()I")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(StateManager.class), "sortMode_4", "getSortMode_4()I"))
    };
}
