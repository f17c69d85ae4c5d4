package au.com.ds.oakleaf.model;

public interface NoteWriter {

    boolean saveNote(Note notes);

    void applyAction(ActionItem item);

    void moveNote(int id, boolean top);

    /**
     * Drops the action with this id from the log. Dry runs use this in place of applyAction.
     */
    void setName(String actionId);

    void setRecord(String key, String value);
}
