package au.com.ds.oakleaf.model;

public interface NoteWriter {

    boolean saveNote(Note note);

    void saveAction(ActionItem item);

    void deleteNote(int id, boolean adjustParentChildrenCount);

    /**
     * Drops the action with this id from the log. Remote actions use this in place of saveAction.
     */
    void deleteAction(String actionId);

    void setRecord(String key, String value);
}
