/*
 * Treats the presence of an extra of a given type as an on/off flag on a note. containsType tests
 * the flag, and toggleType adds or removes it by giving the note a new extras list. setTypeFlag
 * calls toggleType only when the flag differs from the wanted state.
 */
package au.com.ds.oakleaf.model;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class NoteItemUtils {

    /**
     * Return true if one of the extras has the specified type
     */
    public static final boolean containsType(List<? extends ExtraItem> extras, ExtraItem.ExtraType type) {
        if (extras != null) {
            ExtraItem out = null;
            for (ExtraItem e : extras) {
                if (e.getType() == type) {
                    out = e;
                    break;
                }
            }
            return out != null;
        }

        return false;
    }

    public static final boolean toggleType(Note note, ExtraItem.ExtraType type) {
        // Works on a copy, so the note's own list, which may be an unmodifiable empty list, is
        // never changed.
        LinkedList<ExtraItem> out = new LinkedList<>();
        if (note.getExtras() != null) {
            out.addAll(note.getExtras());
        }

        boolean add = (NoteItemUtils.containsType(note.getExtras(), type) == false);

        if (add) {
            // The note id must be non-null, since createExtra takes an int. The new extra goes
            // last, with position equal to the old count.
            out.add(createExtra(type, note.getNoteId(), out.size()));
        } else {
            // Every extra of the type is removed, not just the first; the remaining extras keep
            // their old positions.
            List<ExtraItem> matching = new ArrayList<>();
            for (ExtraItem e : out) {
                if (e.getType() == type) {
                    matching.add(e);
                }
            }
            for (ExtraItem e : matching) {
                out.remove(e);
            }
        }

        note.setExtras(new ArrayList<>(out));

        return add;
    }

    public static final ExtraItem createExtra(ExtraItem.ExtraType type, int noteId, int index) {
        // Name is the type name, time1 the current time in ms and time2 0; a null data makes the
        // constructor build it with toJson.
        return new ExtraItem(noteId, index, type, type.name(),
                System.currentTimeMillis(), 0, null);
    }

    public static final boolean setTypeFlag(Note note, ExtraItem.ExtraType type, boolean enable) {
        if (containsType(note.getExtras(), type) != enable) {
            toggleType(note, type);
            // true means the note was given a new extras list.
            return true;
        }
        return false;
    }
}
