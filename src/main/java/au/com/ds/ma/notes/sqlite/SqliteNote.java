/*
 * Note entity backed by the SQLite repository. Costly parts (full text, extras, breadcrumbs) are
 * loaded from the repository on first access and then held. A separate flag for each part marks it
 * as loaded, so a null result is kept rather than fetched again. The setters for full text and
 * extras record the note's id in the repository's change sets, so the repository can see which
 * notes were edited.
 */
package au.com.ds.ma.notes.sqlite;

import au.com.ds.oakleaf.model.ExtraItem;
import au.com.ds.oakleaf.model.impl.NoteEntityImpl;

import java.util.Date;
import java.util.List;

public class SqliteNote extends NoteEntityImpl {
    private final static org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(SqliteNote.class);

    private boolean fullTextFetched = false;
    private String fullText;
    private boolean extrasFetched = false;
    private List<ExtraItem> extras;
    private boolean breadcrumbsFetched = false;
    private String breadcrumbs;
    private long position;
    private SqliteNoteRepository repo;

    /**
     * Copies the base fields, position and repository link. The lazily loaded parts start unloaded
     * in the copy, so it fetches them again when first read.
     */
    public SqliteNote(SqliteNote other) {
        super(other);
        position = other.getSortPosition();
        repo = other.repo;
    }

    public SqliteNote(Integer id, String cloudId, int parentId, int previousId, String source, String title, String textShort, Date created, Date updated, Date deleted, boolean secure, long position, SqliteNoteRepository repo) {
        super(id, cloudId, parentId, previousId, source, title, textShort, created, updated, deleted, secure);
        this.position = position;
        this.repo = repo;
    }

    public long getSortPosition() {
        return position;
    }

    public void setSortPosition(long position) {
        this.position = position;
    }

    /**
     * Breadcrumbs come from the repository's shared cache. If the lookup fails, the error is
     * logged and "" is kept; the flag is still set, so the lookup is not retried for this
     * instance.
     */
    @Override public String getBreadCrumbs() {
        if (!breadcrumbsFetched) {
            try {
                breadcrumbs = repo.breadcrumbsCache.get(getNoteId());
            } catch (Exception e) {
                log.error("Error accessing breadcrumbs cache", e);
                breadcrumbs = "";
            }
            breadcrumbsFetched = true;
        }
        return breadcrumbs;
    }

    @Override public String getTextFull() {
        if (!fullTextFetched) {
            fullText = repo.getFullText(this);
            fullTextFetched = true;
        }
        return fullText;
    }

    /**
     * A note without an id is not recorded as changed, but its text is still held locally and
     * marked as loaded.
     */
    @Override public void setTextFull(String notes) {
        if (getNoteId() != null) {
            repo.changedFullTextIds.add(getNoteId());
        }
        fullTextFetched = true;
        fullText = notes;
    }

    @Override public List<ExtraItem> getExtras() {
        if (!extrasFetched) {
            extras = repo.getExtras(this);
            extrasFetched = true;
        }
        return extras;
    }

    @Override public void setExtras(List<ExtraItem> extras) {
        // As with setTextFull, only notes with an id are recorded in changedExtrasIds.
        if (getNoteId() != null) {
            repo.changedExtrasIds.add(getNoteId());
        }
        extrasFetched = true;
        this.extras = extras;
    }

    /**
     * Calls getBreadCrumbs, getTextFull and getExtras, which can query the repository.
     */
    @Override public String toString() {
        return "NoteEntitySqlite{" +
            "position=" + position +
            ", fullTextFetched=" + fullTextFetched +
            ", fullText='" + fullText + '\'' +
            ", breadcrumbsFetched=" + breadcrumbsFetched +
            ", breadcrumbs='" + breadcrumbs + '\'' +
            ", repo=" + repo +
            ", breadCrumbs='" + getBreadCrumbs() + '\'' +
            ", textFull='" + getTextFull() + '\'' +
            ", extras='" + getExtras() + '\'' +
            ", NoteEntityImpl=" + super.toString() +
            '}';
    }
}
