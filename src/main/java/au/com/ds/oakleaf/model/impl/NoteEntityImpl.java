/*
 * Holds all of one note's data in memory: three constructors create it from an id alone, from
 * another Note, or from explicit values, and the getters and setters read and write the fields
 * directly. Identity rests only on the id: equals and hashCode use nothing else, so it matches any
 * Note, proxies included, with the same id. Serialization keeps the id, name, source, parent,
 * position, title, short text, created and updated dates and the secure flag; the transient fields
 * come back as null or 0 after deserialization.
 */
package au.com.ds.oakleaf.model.impl;

import au.com.ds.oakleaf.model.ExtraItem;
import au.com.ds.oakleaf.model.Note;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoteEntityImpl implements Note, Serializable {

    /**
     * Returned by getName and set only by the constructors; nothing here changes it later.
     */
    private String cloudId;
    /**
     * Nullable; a negative id marks a system note in isSystem, and a null id makes equals match
     * only other notes whose id is also null.
     */
    private Integer noteId;
    private int parentId;
    /**
     * Backs getPosition and setPosition.
     */
    private int previousId;
    private String source;
    private String title;
    private String textShort;
    private Date created;
    private Date updated;
    /**
     * From here on, every field except secure is transient, so a serialized copy loses the delete
     * date, full text, extras, child count, bread crumbs and search snippet.
     */
    private transient Date deleted;
    private boolean secure;
    private transient String textFull;
    private transient List<ExtraItem> extras;
    private transient int childrenCount;
    private transient String breadCrumbs;
    private transient String searchSnippet;

    /**
     * Starts with parentId -1 and every other field null, false or 0, so the position is 0.
     */
    public NoteEntityImpl(int noteId) {
        this.noteId = noteId;
        this.parentId = -1;
    }

    /**
     * Copies every field of the given note; the extras list is copied into a new ArrayList, so
     * adding to or removing from either list later doesn't affect the other, though the ExtraItem
     * objects themselves are shared, and a null list stays null.
     */
    public NoteEntityImpl(Note entity) {
        this.noteId = entity.getNoteId();
        this.cloudId = entity.getName();
        this.source = entity.getSource();
        this.parentId = entity.getParentId();
        this.previousId = entity.getPosition();
        this.title = entity.getTitle();
        this.textShort = entity.getTextShort();
        this.created = entity.getCreateDate();
        this.updated = entity.getUpdateDate();
        this.deleted = entity.getDeleteDate();
        this.secure = entity.isSecure();
        this.textFull = entity.getTextFull();
        this.childrenCount = entity.getChildrenCount();
        this.breadCrumbs = entity.getBreadCrumbs();
        this.searchSnippet = entity.getSearchSnippet();
        List<ExtraItem> extras = entity.getExtras();
        if (extras != null) {
            this.extras = new ArrayList<>(extras);
        }
    }

    /**
     * Leaves extras, bread crumbs and search snippet null and childrenCount 0; there are no
     * setters for bread crumbs or search snippet, so notes built here keep them null.
     */
    public NoteEntityImpl(Integer noteId, String cloudId, int parentId, int previousId, String source, String title, String textShort, Date created, Date updated, Date deleted, boolean secure) {
        this.noteId = noteId;
        this.cloudId = cloudId;
        this.source = source;
        this.parentId = parentId;
        this.previousId = previousId;
        this.title = title;
        this.textShort = textShort;
        this.textFull = null;
        this.created = created;
        this.updated = updated;
        this.deleted = deleted;
        this.secure = secure;
    }

    @Override
    public Integer getNoteId() {
        return this.noteId;
    }

    @Override
    public void setId(Integer id) {
        this.noteId = id;
    }

    @Override
    public String getName() {
        return cloudId;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public void setSource(String source) {
        this.source = source;
    }


    @Override
    public int getParentId() {
        return this.parentId;
    }

    @Override
    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    @Override
    public int getPosition() {
        return previousId;
    }

    @Override
    public void setPosition(int position) {
        previousId = position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTextShort() {
        return this.textShort;
    }

    @Override
    public String getTextFull() {
        return textFull;
    }

    @Override
    public void setTextFull(String textFull) {
        this.textFull = textFull;
    }

    @Override
    public Date getCreateDate() {
        return this.created;
    }

    @Override
    public Date getUpdateDate() {
        return this.updated;
    }

    @Override
    public void setUpdateDate(Date updated) {
        this.updated = updated;
    }

    @Override
    public Date getDeleteDate() {
        return this.deleted;
    }

    @Override
    public void setDeleteDate(Date deleted) {
        this.deleted = deleted;
    }

    @Override
    public boolean isSecure() {
        return this.secure;
    }

    @Override
    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    @Override
    public int getChildrenCount() {
        return this.childrenCount;
    }

    @Override
    public void setChildrenCount(int count) {
        this.childrenCount = count;
    }

    @Override
    public List<ExtraItem> getExtras() {
        return this.extras;
    }

    /**
     * Stores the caller's list itself, unlike the copy constructor, so later changes to that list
     * show through getExtras.
     */
    @Override
    public void setExtras(List<ExtraItem> extras) {
        this.extras = extras;
    }

    /**
     * A note with a null id is not a system note; for example id -3 is a system note, while 0 and
     * 5 are not.
     */
    @Override
    public boolean isSystem() {
        return this.noteId != null && this.noteId < 0;
    }

    @Override
    public String getBreadCrumbs() {
        return breadCrumbs;
    }

    @Override
    public String getSearchSnippet() {
        return searchSnippet;
    }

    /**
     * Accepts any Note, so a NoteEntityProxy with the same id is equal; two notes whose ids are
     * both null are also equal.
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

    /**
     * Integer.hashCode is the int value itself, so id 42 hashes to 42, the same as a
     * NoteEntityProxy for 42, which keeps equal objects in the same hash bucket.
     */
    @Override
    public int hashCode() {
        return (this.noteId != null ? this.noteId.hashCode() : 0);
    }

    /**
     * Calls isSystem rather than reading a stored flag, so the printed value follows the current
     * id.
     */
    @Override
    public String toString() {
        return "NoteEntityImpl{" +
                "cloudId='" + this.cloudId + '\'' +
                ", id=" + this.noteId +
                ", parentId=" + this.parentId +
                ", previousId=" + this.previousId +
                ", source='" + this.source + '\'' +
                ", title='" + this.title + '\'' +
                ", textShort='" + this.textShort + '\'' +
                ", created=" + this.created +
                ", updated=" + this.updated +
                ", deleted=" + this.deleted +
                ", secure=" + this.secure +
                ", textFull='" + this.textFull + '\'' +
                ", extras=" + this.extras +
                ", childrenCount=" + this.childrenCount +
                ", breadCrumbs='" + this.breadCrumbs + '\'' +
                ", searchSnippet='" + this.searchSnippet + '\'' +
                ", system=" + this.isSystem() +
                '}';
    }
}
