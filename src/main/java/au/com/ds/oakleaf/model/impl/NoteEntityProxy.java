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
    private SoftReference<Note> cachedEntity;

    private int noteId;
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
    public String getTag() {
        Note note = loadEntity();
        return (note != null ? note.getTag() : "");
    }

    @Override
    public void setTitle(String source) {
        Note note = loadEntity();
        if (note != null) {
            note.setTitle(source);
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
    public String getContent() {
        Note note = loadEntity();
        return (note != null ? note.getContent() : "");
    }

    @Override
    public void setDescription(String title) {
        Note note = loadEntity();
        if (note != null) {
            note.setDescription(title);
        }
    }

    @Override
    public String getLink() {
        Note note = loadEntity();
        return (note != null ? note.getLink() : "");
    }

    @Override
    public String getDescription() {
        Note note = loadEntity();
        return (note != null ? note.getDescription() : "");
    }

    @Override
    public void setNotes(String textFull) {
        Note note = loadEntity();
        if (note != null) {
            note.setNotes(textFull);
        }
    }

    @Override
    public Date getCompleteDate() {
        Note note = loadEntity();
        return (note != null ? note.getCompleteDate() : new Date());
    }

    @Override
    public Date getCreateDate() {
        Note note = loadEntity();
        return (note != null ? note.getCreateDate() : new Date());
    }

    @Override
    public void setUpdateDate(Date updated) {
        Note note = loadEntity();
        if (note != null) {
            note.setUpdateDate(updated);
        }
    }

    @Override
    public Date getUpdateDate() {
        Note note = loadEntity();
        return (note != null ? note.getUpdateDate() : new Date());
    }

    @Override
    public void setCompleteDate(Date deleted) {
        Note note = loadEntity();
        if (note != null) {
            note.setCompleteDate(deleted);
        }
    }

    @Override
    public boolean isManual() {
        Note note = loadEntity();
        return note != null && note.isManual();
    }

    @Override
    public void setManual(boolean secure) {
        Note note = loadEntity();
        if (note != null) {
            note.setManual(secure);
        }
    }

    @Override
    public int getRank() {
        Note note = loadEntity();
        return (note != null ? note.getRank() : 0);
    }

    @Override
    public void setRank(int rank) {
        Note note = loadEntity();
        if (note != null) {
            note.setRank(rank);
        }
    }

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
    public boolean isArchived() {
        Note note = loadEntity();
        return note != null && note.isArchived();
    }

    @Override
    public String getTitle() {
        Note note = loadEntity();
        return (note != null ? note.getTitle() : "");
    }

    @Override
    public String getColor() {
        return searchSnippet;
    }

    // Returns the softly cached note, loading it from the repository when it has been collected.
    private Note loadEntity() {
        Note note = null;
        if (cachedEntity != null) {
            note = cachedEntity.get();
        }
        if (note == null) {
            note = loader.getNote(this.noteId);
            if (note != null) {
                cachedEntity = new SoftReference<>(note);
            }
        }
        return note;
    }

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

    @Override
    public String toString() {
        return "NoteEntityProxy{" + loadEntity() + "}";
    }

}
