/*
 * Stands in for a note known only by its id and search snippet, loading the full note from a
 * NoteRepository when any other property is first used. Each delegated getter and setter goes
 * through loadEntity, which keeps the loaded note behind a SoftReference, so the garbage collector
 * may drop it under memory pressure and the next call loads it again. When the repository has no
 * note for the id, getters return fallbacks ("" for text, 0 for numbers, false for flags, an empty
 * list, the current time for dates) and setters do nothing.
 */
package au.com.ds.oakleaf.model.impl;

import au.com.ds.oakleaf.model.ExtraItem;
import au.com.ds.oakleaf.model.Note;
import au.com.ds.oakleaf.model.NoteRepository;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class NoteEntityProxy implements Note {

    private NoteRepository loader;
    /**
     * Null until the first successful load; the note is reached through it rather than held
     * strongly.
     */
    private SoftReference<Note> cachedEntity;

    /**
     * Kept locally so getNoteId, equals and hashCode never trigger a load.
     */
    private int noteId;
    /**
     * Kept from construction and never taken from the loaded note.
     */
    private String searchSnippet;

    public NoteEntityProxy(int noteId, String searchSnippet, NoteRepository loader) {
        this.noteId = noteId;
        this.searchSnippet = searchSnippet;
        this.loader = loader;
    }

    @Override
    public Integer getNoteId() {
        return noteId;
    }

    /**
     * A null id throws NullPointerException when unboxed into the int field.
     */
    @Override
    public void setId(Integer id) {
        this.noteId = id;
    }

    @Override
    public String getName() {
        Note note = loadEntity();
        return (note != null ? note.getName() : "");
    }

    @Override
    public String getSource() {
        Note note = loadEntity();
        return (note != null ? note.getSource() : "");
    }

    /**
     * Changes only the note instance the proxy currently holds; whether the change survives once
     * that instance is collected and reloaded depends on what the repository returns.
     */
    @Override
    public void setSource(String source) {
        Note note = loadEntity();
        if (note != null) {
            note.setSource(source);
        }
    }

    @Override
    public int getParentId() {
        Note note = loadEntity();
        return (note != null ? note.getParentId() : 0);
    }

    @Override
    public void setParentId(int parentId) {
        Note note = loadEntity();
        if (note != null) {
            note.setParentId(parentId);
        }
    }

    @Override
    public int getPosition() {
        Note note = loadEntity();
        return (note != null ? note.getPosition() : 0);
    }

    @Override
    public void setPosition(int position) {
        Note note = loadEntity();
        if (note != null) {
            note.setPosition(position);
        }
    }

    @Override
    public String getTitle() {
        Note note = loadEntity();
        return (note != null ? note.getTitle() : "");
    }

    @Override
    public void setTitle(String title) {
        Note note = loadEntity();
        if (note != null) {
            note.setTitle(title);
        }
    }

    @Override
    public String getTextShort() {
        Note note = loadEntity();
        return (note != null ? note.getTextShort() : "");
    }

    @Override
    public String getTextFull() {
        Note note = loadEntity();
        return (note != null ? note.getTextFull() : "");
    }

    @Override
    public void setTextFull(String textFull) {
        Note note = loadEntity();
        if (note != null) {
            note.setTextFull(textFull);
        }
    }

    /**
     * Returns a new Date on each call when the note is missing, so two calls can differ.
     */
    @Override
    public Date getCreateDate() {
        Note note = loadEntity();
        return (note != null ? note.getCreateDate() : new Date());
    }

    @Override
    public Date getUpdateDate() {
        Note note = loadEntity();
        return (note != null ? note.getUpdateDate() : new Date());
    }

    @Override
    public void setUpdateDate(Date updated) {
        Note note = loadEntity();
        if (note != null) {
            note.setUpdateDate(updated);
        }
    }

    /**
     * A missing note yields the current time here rather than null.
     */
    @Override
    public Date getDeleteDate() {
        Note note = loadEntity();
        return (note != null ? note.getDeleteDate() : new Date());
    }

    @Override
    public void setDeleteDate(Date deleted) {
        Note note = loadEntity();
        if (note != null) {
            note.setDeleteDate(deleted);
        }
    }

    @Override
    public boolean isSecure() {
        Note note = loadEntity();
        return note != null && note.isSecure();
    }

    @Override
    public void setSecure(boolean secure) {
        Note note = loadEntity();
        if (note != null) {
            note.setSecure(secure);
        }
    }

    @Override
    public int getChildrenCount() {
        Note note = loadEntity();
        return (note != null ? note.getChildrenCount() : 0);
    }

    @Override
    public void setChildrenCount(int count) {
        Note note = loadEntity();
        if (note != null) {
            note.setChildrenCount(count);
        }
    }

    /**
     * The list from Collections.emptyList is immutable; for a loaded note, whatever that note
     * returns is passed on, which for NoteEntityImpl can be null.
     */
    @Override
    public List<ExtraItem> getExtras() {
        Note note = loadEntity();
        if (note == null) {
            return Collections.emptyList();
        }
        return note.getExtras();
    }

    @Override
    public void setExtras(List<ExtraItem> extras) {
        Note note = loadEntity();
        if (note != null) {
            note.setExtras(extras);
        }
    }

    @Override
    public boolean isSystem() {
        Note note = loadEntity();
        return note != null && note.isSystem();
    }

    @Override
    public String getBreadCrumbs() {
        Note note = loadEntity();
        return (note != null ? note.getBreadCrumbs() : "");
    }

    /**
     * Served from the field, not from the loaded note, so it reflects the snippet passed to the
     * constructor.
     */
    @Override
    public String getSearchSnippet() {
        return searchSnippet;
    }

    // Returns the softly cached note, loading it from the repository when it has been collected.
    private Note loadEntity() {
        Note note = null;
        if (cachedEntity != null) {
            note = cachedEntity.get();
        }
        // Reached on the first call or after the collector has cleared the reference; a null from
        // the repository leaves cachedEntity as it was, so a missing note is looked up again on
        // every call.
        if (note == null) {
            note = loader.getNote(this.noteId);
            if (note != null) {
                cachedEntity = new SoftReference<>(note);
            }
        }
        return note;
    }

    /**
     * Needs no load: it compares the local id with any Note's id, so it matches a NoteEntityImpl
     * with the same id; getNoteId here never returns null because it boxes an int.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Note)) {
            return false;
        }

        Note other = (Note) o;
        return getNoteId() != null ? getNoteId().equals(other.getNoteId()) : other.getNoteId() == null;
    }

    @Override
    public int hashCode() {
        // the same as the loaded note's, which hashes its id
        return noteId;
    }

    /**
     * Forces a load; if the repository has no note, the text shows null inside the braces.
     */
    @Override
    public String toString() {
        return "NoteEntityProxy{" + loadEntity() + "}";
    }

}
