package au.com.ds.oakleaf.model;

public interface NoteWriter {

    boolean saveNote(Note notes);

    void applyAction(ActionItem item);

    void moveNote(int id, boolean top);

    /**
     * Records only the action id. Dry runs use this in place of applyAction.
     */
    void applyActionId(String actionId);

    void setRecord(String key, String value);
}
