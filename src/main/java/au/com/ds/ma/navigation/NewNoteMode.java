package au.com.ds.ma.navigation;

/**
 * Off, on a note already saved, or on a note not yet saved.
 */
public enum NewNoteMode {
    /**
     * The option to create a new note off.
     */
    OFF,

    /**
     * When a note has already been saved.
     */
    EXISTING,

    /**
     * When in a new note that has not been saved yet.
     */
    NEW;
}
