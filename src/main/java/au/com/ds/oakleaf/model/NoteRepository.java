package au.com.ds.oakleaf.model;

import java.util.EnumSet;
import java.util.List;

import au.com.ds.oakleaf.util.Callback;

public interface NoteRepository {

    public static enum SortField {
        MANUAL,
        TITLE,
        UPDATE_DATE,
        CREATE_DATE,
        COMPLETE_DATE
    }

    /**
     * The sort fields that hold dates.
     */
    static final EnumSet DATE_FIELDS = EnumSet.of(SortField.UPDATE_DATE, SortField.CREATE_DATE, SortField.COMPLETE_DATE);

    Note getNote(int id);

    List<ActionItem> listActions(ActionItem.ActionStatus status, int limit, boolean desc);

    /**
     * Find a note id by its unique name, or null if it can't be found
     */
    Integer findIdByName(String name);

    void queryChildIds(int parentId, boolean includeDescendants, Callback<Integer> callback);

    /**
     * Writes through the NoteWriter happen inside the callback.
     */
    void withEditor(Callback<NoteWriter> callback);
}
