/*
 * Event carrying an EditAction. Two events are equal when their actions are equal, nulls included,
 * and a null action hashes to 0.
 */
package au.com.ds.ma.events;

public final class ActiveNoteEditEvent {
    private final EditAction type;

    public ActiveNoteEditEvent(EditAction type) {
        this.type = type;
    }

    public final EditAction getType() {
        return this.type;
    }

    /**
     * True for the same instance or for another ActiveNoteEditEvent whose action matches.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ActiveNoteEditEvent) {
                ActiveNoteEditEvent that = (ActiveNoteEditEvent)other;
                if (kotlin.jvm.internal.Intrinsics.areEqual(this.type, that.type)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        return this.type != null ? this.type.hashCode() : 0;
    }

    public String toString() {
        return "ActiveNoteEditEvent(type=" + this.type + ")";
    }
}
