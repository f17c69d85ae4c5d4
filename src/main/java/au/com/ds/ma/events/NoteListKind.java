/*
 * Source tag for an UpdateSet; NOTE_LIST is its only value.
 */
package au.com.ds.ma.events;

public enum NoteListKind {
    NOTE_LIST;
}
