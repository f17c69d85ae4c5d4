/*
 * The step of a note edit that an ActiveNoteEditEvent reports.
 */
package au.com.ds.ma.events;

public enum EditAction {
    START,
    CANCEL,
    SAVE;
}
