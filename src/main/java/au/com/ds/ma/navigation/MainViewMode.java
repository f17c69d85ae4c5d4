/*
 * Holds an immutable combination of list mode, completion filter, sort field and search query that
 * decides which notes the main list shows. Changes are made by building a new value through copy
 * or copy$default. equals and hashCode compare all four fields, nulls included, so two values with
 * the same settings are interchangeable. Helper methods turn the mode and filter into a folder id,
 * a note category and an incomplete-only flag.
 */
package au.com.ds.ma.navigation;

import au.com.ds.oakleaf.model.ExtraItem.ExtraType;
import au.com.ds.oakleaf.model.Note;
import au.com.ds.oakleaf.model.NoteRepository.SortField;

/**
 * The state that determines what shows in the main list of notes.
 *
 */
public final class MainViewMode
{
    public enum ListViewMode {
        FAVORITES, INBOX, HOME, BIN, SEARCH
    }

    public enum ListViewFilter {
        SHOW_ALL, SHOW_INCOMPLETED, SHOW_COMPLETED
    }

    private final ListViewMode listViewMode;

    private final ListViewFilter listViewFilter;

    private final SortField sortMode;

    private final String searchQuery;

    public MainViewMode(ListViewMode listViewMode, ListViewFilter listViewFilter, SortField sortMode, String searchQuery) {
        this.listViewMode = listViewMode;
        this.listViewFilter = listViewFilter;
        this.sortMode = sortMode;
        this.searchQuery = searchQuery;
    }

    /**
     * Fills in the defaults (home, show all, manual sort, empty query) for each parameter whose bit is set.
     */
    public MainViewMode(
            ListViewMode listViewMode,
            ListViewFilter listViewFilter,
            SortField sortMode,
            String searchQuery,
            int mask,
            kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Each set bit replaces its argument with a default: 1 for mode, 2 for filter, 4 for sort
        // and 8 for query. With mask 5, for example, mode becomes HOME and sort becomes MANUAL,
        // while filter and query are used as given.
        this(
                (mask & 1) != 0 ? ListViewMode.HOME : listViewMode,
                (mask & 2) != 0 ? ListViewFilter.SHOW_ALL : listViewFilter,
                (mask & 4) != 0 ? SortField.MANUAL: sortMode,
                (mask & 8) != 0 ? "" : searchQuery);
    }

    public final int getFolderId()
    {
        // FAVORITES and SEARCH fall to the default of 0, which hasFolder reports as having no
        // folder.
        switch (listViewMode) {
            case INBOX:
                return -3;
            case HOME:
                return -1;
            case BIN:
                return -4;
            default:
                return 0;
        }
    }

    public final boolean hasFolder()
    {
        return getFolderId() != 0;
    }

    public final boolean isSortedByUpdateDate()
    {
        // areEqual tolerates null, so a null sort mode simply gives false.
        return kotlin.jvm.internal.Intrinsics.areEqual(sortMode, SortField.UPDATE_DATE);
    }

    public final ExtraType getNoteCategory(Note parentNote)
    {
        // A parent note with id -1002 always gets the favorite category whatever the filter.
        // Otherwise SHOW_ALL gives no category (null), and either completion filter gives task.
        if (kotlin.jvm.internal.Intrinsics.areEqual(parentNote.getNoteId(), -1002))
            return ExtraType.favorite;

        return kotlin.jvm.internal.Intrinsics.areEqual(listViewFilter, ListViewFilter.SHOW_ALL) ? null : ExtraType.task;
    }

    public final boolean isIncompleteFilterFor(Note parentNote)
    {
        // A parent note with id -1002 never gets the incomplete filter, whatever the current
        // filter is.
        if (kotlin.jvm.internal.Intrinsics.areEqual(parentNote.getNoteId(), -1002))
            return false;
        return kotlin.jvm.internal.Intrinsics.areEqual(listViewFilter, ListViewFilter.SHOW_INCOMPLETED);
    }

    public final ListViewMode getListViewMode() {
        return this.listViewMode;
    }

    public final ListViewFilter getListViewFilter() {
        return this.listViewFilter;
    }

    public final SortField getSortMode() {
        return this.sortMode;
    }

    public final String getSearchQuery() {
        return this.searchQuery;
    }

    public MainViewMode() {
        // Mask 15 sets all four bits, so the null arguments are ignored and the value is HOME,
        // SHOW_ALL, MANUAL and an empty query.
        this(null, null, null, null, 15, null);
    }

    public final MainViewMode copy(ListViewMode listViewMode, ListViewFilter listViewFilter, SortField sortMode, String searchQuery) {
        return new MainViewMode(listViewMode, listViewFilter, sortMode, searchQuery);
    }

    public static MainViewMode copy$default(MainViewMode mainViewMode, ListViewMode listViewMode, ListViewFilter listViewFilter, SortField sortMode, String searchQuery, int mask, Object marker) {
        // Here a set bit keeps the current field instead of the argument. Mask 7, for example,
        // keeps mode, filter and sort and takes only the new query.
        return mainViewMode.copy((mask & 1) != 0 ? mainViewMode.listViewMode : listViewMode, (mask & 2) != 0 ? mainViewMode.listViewFilter : listViewFilter, (mask & 4) != 0 ? mainViewMode.sortMode : sortMode, (mask & 8) != 0 ? mainViewMode.searchQuery : searchQuery);
    }

    public String toString() {
        return "MainViewMode(listViewMode=" + this.listViewMode + ", listViewFilter=" + this.listViewFilter + ", sortMode=" + this.sortMode + ", searchQuery=" + this.searchQuery + ")";
    }

    public int hashCode() {
        ListViewMode mode = this.listViewMode;
        // Each field's hash, or 0 for null, is folded in with a multiplier of 31, in the same
        // field order that equals compares.
        int result = (mode != null ? mode.hashCode() : 0) * 31;
        ListViewFilter filter = this.listViewFilter;
        result = (result + (filter != null ? filter.hashCode() : 0)) * 31;
        SortField sort = this.sortMode;
        result = (result + (sort != null ? sort.hashCode() : 0)) * 31;
        String query = this.searchQuery;
        return result + (query != null ? query.hashCode() : 0);
    }

    public boolean equals(Object other) {
        // The same instance is equal at once. Otherwise the other object must be a MainViewMode
        // whose four fields are each equal, with null matching only null.
        if (this != other) {
            if (other instanceof MainViewMode) {
                MainViewMode otherMode = (MainViewMode)other;
                if (kotlin.jvm.internal.Intrinsics.areEqual(this.listViewMode, otherMode.listViewMode) && kotlin.jvm.internal.Intrinsics.areEqual(this.listViewFilter, otherMode.listViewFilter) && kotlin.jvm.internal.Intrinsics.areEqual(this.sortMode, otherMode.sortMode) && kotlin.jvm.internal.Intrinsics.areEqual(this.searchQuery, otherMode.searchQuery)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
