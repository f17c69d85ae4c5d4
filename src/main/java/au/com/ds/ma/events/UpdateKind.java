package au.com.ds.ma.events;

/**
 * Kinds of change an UpdateSet may hold, several at once.
 */
public enum UpdateKind {
    HIERARCHY,
    CONTENT,
    ACTIVE_NOTE,
    ACTIVE_PARENT,
    ACTIVE_PARENT_INIT,
    ACTIVE_PARENT_CHANGED,
    NOTE_SELECTION,
    NAVIGATION_MODE,
}
