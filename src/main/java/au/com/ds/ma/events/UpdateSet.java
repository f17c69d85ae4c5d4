/*
 * Pairs a set of UpdateKind values with the NoteListKind they came from. The set is cast and
 * stored as passed, not copied, so later changes by the caller show through getUpdates.
 */
package au.com.ds.ma.events;

import java.util.Set;

public final class UpdateSet {
    private final Set<UpdateKind> updates;
    private final NoteListKind source;

    public final Set<UpdateKind> getUpdates() {
        return this.updates;
    }

    public final NoteListKind getSource() {
        return this.source;
    }

    public UpdateSet(Set<? extends UpdateKind> updates, NoteListKind source) {
        this.source = source;
        this.updates = (Set<UpdateKind>)updates;
    }
}
