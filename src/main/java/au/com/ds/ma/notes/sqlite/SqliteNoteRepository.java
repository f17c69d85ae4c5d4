/*
 * Reads notes from an SQL database and caches the results. Notes, cloud-id lookups, breadcrumbs,
 * params and extras each have their own Guava LoadingCache, filled by queries on first access.
 * initialize must be called before anything else, because it sets the database and builds every
 * cache and change set. Notes are handed out as copies whose full text and extras load lazily
 * through this repository. Writes go through withEditor, which runs a callback against one shared
 * writer inside a transaction.
 */
package au.com.ds.ma.notes.sqlite;

import au.com.ds.oakleaf.TextUtils;
import au.com.ds.oakleaf.model.ActionItem;
import au.com.ds.oakleaf.model.ExtraItem;
import au.com.ds.oakleaf.model.Note;
import au.com.ds.oakleaf.model.NoteRepository;
import au.com.ds.oakleaf.model.NoteWriter;
import au.com.ds.oakleaf.util.Callback;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class SqliteNoteRepository implements NoteRepository {
    private final static org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(SqliteNoteRepository.class);
    protected SqlDatabase db;
    /**
     * Soft values let the collector reclaim cached notes under memory pressure. Optional is needed
     * because a LoadingCache cannot hold null, so a missing note is cached as absent until the
     * cache is invalidated.
     */
    protected LoadingCache<Integer, Optional<SqliteNote>> noteCache;
    /**
     * Maps a cloud id to a row id. An unknown cloud id is cached as 0.
     */
    protected LoadingCache<String, Integer> idByCloudId;
    protected LoadingCache<Integer, String> breadcrumbsCache;
    protected LoadingCache<String, Optional<String>> paramCache;
    /**
     * Ids of notes whose full text or extras were set through a SqliteNote setter.
     */
    protected Set<Integer> changedFullTextIds;
    protected Set<Integer> changedExtrasIds;
    protected LoadingCache<Integer, List<ExtraItem>> extrasCache;

    /**
     * Built with this repository. It is also the lock that keeps withEditor calls one at a time.
     */
    private final NoteWriter writer = new SqliteNoteWriter(this);

    public void initialize(final SqlDatabase database) {
        this.db = database;
        changedFullTextIds = new HashSet<>();
        changedExtrasIds = new HashSet<>();
        noteCache = CacheBuilder.newBuilder().softValues().build(new CacheLoader<Integer, Optional<SqliteNote>>() {
            @Override public Optional<SqliteNote> load(Integer id) {
                return Optional.fromNullable(
                    database.queryNote("select * from NOTE where ID = ?", new String[] {String.valueOf(id)}));
            }
        });
        idByCloudId = CacheBuilder.newBuilder().build(new CacheLoader<String, Integer>() {
            @Override public Integer load(String key) {
                Long resultId = database.queryLong("select ID from NOTE where CLOUD_ID = ?", new String[] {key});
                return resultId != null ? resultId.intValue() : 0;
            }
        });
        breadcrumbsCache = CacheBuilder.newBuilder().build(new CacheLoader<Integer, String>() {
            @Override public String load(Integer noteId) {
                // includeSelf false skips the note itself, so breadcrumbs hold ancestors only. Root
                // "A" above "B" above the note gives "A / B".
                List<Note> chain = getNoteChain(noteId, 0, false);
                StringBuilder sb = new StringBuilder();
                for (int i = chain.size() - 1; i >= 0; i--) {
                    Note note = chain.get(i);
                    if (sb.length() > 0) {
                        sb.append(" / ");
                    }
                    sb.append(TextUtils.trim(note.getTitle()));
                }
                return sb.toString();
            }
        });
        paramCache = CacheBuilder.newBuilder().build(new CacheLoader<String, Optional<String>>() {
            @Override public Optional<String> load(String key) {
                return Optional.fromNullable(
                    database.queryString("select VALUE from PARAM where ID = ?", new String[] {key}));
            }
        });
        extrasCache = CacheBuilder.newBuilder().build(new CacheLoader<Integer, List<ExtraItem>>() {
            @Override public List<ExtraItem> load(Integer id) {
                return database.queryExtras("select * from EXTRA where NOTE_ID = ?", new String[] {id.toString()});
            }
        });
    }

    /**
     * A limit below 1 means no limit, through Integer.MAX_VALUE. Status is matched by its enum
     * ordinal, and desc only switches the ID ordering.
     */
    @Override public List<ActionItem> listActions(ActionItem.ActionStatus status, int limit, boolean desc) {
        String orderDesc;
        if (limit < 1) {
            limit = Integer.MAX_VALUE;
        }
        if (desc) {
            orderDesc = "desc";
        } else {
            orderDesc = "";
        }
        return db.queryActions("select * from ACTION where STATUS = ? order by ID " + orderDesc + " limit ?", new String[] {String.valueOf(status.ordinal()), String.valueOf(limit)});
    }

    public long countNotes() {
        return db.queryLong("select count(*) from NOTE", null);
    }

    /**
     * Returns the cached instance itself. A load failure is logged and gives null, just as a
     * missing note does.
     */
    protected SqliteNote loadNote(int id) {
        try {
            return noteCache.get(id).orNull();
        } catch (Exception e) {
            log.error("Note cache concurrent access", e);
            return null;
        }
    }

    @Override public Note getNote(int id) {
        SqliteNote sqliteNote = loadNote(id);

        // Callers get a copy, so changes they make do not reach the instance held in noteCache.
        return sqliteNote != null ? new SqliteNote(sqliteNote) : sqliteNote;
    }

    /**
     * Returns 0 for an unknown cloud id, and null only when loading the cache entry fails.
     */
    @Override public Integer findIdByName(final String cloudId) {
        try {
            Integer i = idByCloudId.get(cloudId);
            return i;
        } catch (ExecutionException e) {
            log.error("NoteId cache concurrent access", e);
            return null;
        }
    }

    /**
     * Walks up parent links from the note; the list starts with the note, or with its parent when
     * includeSelf is false. A parent id of -2 marks the root and ends the walk after that note is
     * added. A missing parent also ends it. Because the count is compared with <= after
     * incrementing, up to maxDepth + 1 notes are returned: maxDepth 1 gives 2. maxDepth of 0 or
     * less means no limit.
     */
    public List<Note> getNoteChain(int noteId, int maxDepth, boolean includeSelf) {
        int itemCount = 0;
        if (maxDepth <= 0) {
            maxDepth = Integer.MAX_VALUE;
        }
        List<Note> noteChain = new ArrayList<>();
        Note currentNote = loadNote(noteId);
        if (!includeSelf && currentNote != null) {
            currentNote = loadNote(currentNote.getParentId());
        }
        while (currentNote != null && itemCount++ <= maxDepth) {
            noteChain.add(currentNote);
            if (currentNote.getParentId() == -2) { // root
                break;
            }
            currentNote = loadNote(currentNote.getParentId());
        }
        return noteChain;
    }

    /**
     * Looks up the sibling with the nearest lower POSITION under parentId, using findPreviousId.
     * Returns null when there is none or the note itself is not found.
     */
    public Integer getNextSiblingId(int parentId, int noteId) {
        SqliteNote note = loadNote(noteId);
        int nextId = (note != null) ? findPreviousId(parentId, note.getSortPosition()) : 0;
        return nextId == 0 ? null : nextId;
    }

    /**
     * @param tableNameField must be fully qualified, like n.PARENT_ID = ?
     */
    private String buildFilterClause(String tableNameField, ExtraItem.ExtraType extra, boolean not, boolean withoutExtra, boolean alwaysJoin) {
        // The type test goes into the join condition, so the left join keeps notes that lack that
        // extra. The where clause then keeps matches (e.type is not null) when not is false, or
        // non-matches when not is true. Example: extra X, not false gives "left join extra e on
        // e.note_id = n.id and e.type='X' where n.PARENT_ID = ? and (e.type is not null )".
        // withoutExtra also admits rows with n.id below 1.
        StringBuilder where = new StringBuilder();
        if (extra != null || alwaysJoin) {
            // join table extra (e)
            where.append(" left join ");
            where.append("extra e on ");
            where.append("e.note_id = n.id ");
            if (extra != null) {
                // if extra id specified - apply filter
                where.append(" and e.type='");
                where.append(extra.name());
                where.append("'");
            }
        }
        where.append(" where ");
        where.append(tableNameField);
        if (extra != null) {
            where.append(" and (e.type is ");
            if (!not) {
                where.append(" not ");
            }
            where.append(" null ");
            if (withoutExtra) {
                where.append(" or n.id < 1 ");
            }
            where.append(" )");
        }
        return where.toString();
    }

    /**
     * COMPLETE_DATE sorts by e.TIME1 from the extra table, so callers must ask buildFilterClause
     * to join it (alwaysJoin). A limit of 0 or less adds no limit.
     */
    private String buildOrderClause(SortField sortField, boolean desc, int limit) {
        StringBuilder orderBy = new StringBuilder(" order by ");
        switch (sortField) {
        case MANUAL:
            orderBy.append(" n.POSITION ");
            break;
        case CREATE_DATE:
            orderBy.append(" n.CREATED ");
            break;
        case UPDATE_DATE:
            orderBy.append(" n.UPDATED ");
            break;
        case COMPLETE_DATE:
            orderBy.append(" e.TIME1 ");
            break;
        case TITLE:
            orderBy.append(" n.TITLE ");
            break;
        }
        if (desc) {
            orderBy.append(" desc ");
        }
        if (limit > 0) {
            orderBy.append(" limit ");
            orderBy.append(limit);
        }
        return orderBy.toString();
    }

    /**
     * For MANUAL order the requested direction is inverted before it is passed to
     * buildOrderClause, so descNaturally false sorts by POSITION descending.
     */
    public List<Note> queryChildren(int parentId, ExtraItem.ExtraType extra, boolean not, SortField sortField, boolean descNaturally, int limit) {
        // relative to Order By condition must be negated
        boolean desc = sortField == SortField.MANUAL ? !descNaturally : descNaturally;
        List<Note> list = db.queryNotes(
            "select n.ID from NOTE n " +
                buildFilterClause("n.PARENT_ID = ?", extra, not, true, sortField == SortField.COMPLETE_DATE) +
                buildOrderClause(sortField, desc, limit), new String[] {String.valueOf(parentId)});
        return list;
    }

    public List<Note> queryAll(ExtraItem.ExtraType extra, boolean not, SortField sortField, boolean desc, int limit) {
        // Skips removed notes and ids of 0 or less. No parameters are bound, since the filter uses
        // none.
        List<Note> list = db.queryNotes(
            "select n.ID from NOTE n " + buildFilterClause("n.REMOVED = 0 and n.ID > 0", extra, not, false, sortField == SortField.COMPLETE_DATE) +
                buildOrderClause(sortField, desc, limit), null);
        return list;
    }

    public List<Note> searchNotes(String text, int len, ExtraItem.ExtraType extra, boolean not, SortField sortField, boolean desc, int limit) {
        // The bind values follow placeholder order: the snippet argument first, then the match
        // text. len is passed negated as snippet's last argument.
        String sql = "select N.ID, snippet(NOTE_FTS, '<b>', '</b>', '...', -1, ?) SNIPPET from NOTE_FTS FTS inner join NOTE N on N.ID=FTS.DOCID " +
            buildFilterClause("n.REMOVED = 0 and n.ID > 0 and fts.ALL_TEXT match ?", extra, not, false, sortField == SortField.COMPLETE_DATE)
            + buildOrderClause(sortField, desc, limit);
        List<Note> list = db.queryNotes(sql, new String[] {String.valueOf(-len), toFtsQuery(text)});
        return list;
    }

    public String getParam(String name) {
        try {
            return paramCache.get(name).orNull();
        } catch (ExecutionException e) {
            return null;
        }
    }

    /**
     * Depth first: each child is passed to the callback before its own descendants, in manual
     * order.
     */
    @Override public void queryChildIds(int noteId, boolean includeDescendants, Callback<Integer> callback) {
        List<Note> items = queryChildren(noteId, null, false, SortField.MANUAL, false, 0);
        for (Note item : items) {
            callback.call(item.getNoteId());
            if (includeDescendants) {
                queryChildIds(item.getNoteId(), true, callback);
            }
        }
    }

    @Override public void withEditor(Callback<NoteWriter> callback) {
        // One transaction at a time. A failure is logged, rolled back and rethrown to the caller.
        synchronized (writer) {
            try {
                db.beginTransaction();
                callback.call(writer);
                db.commitTransaction();
            } catch (Exception e) {
                log.error("Error updating SQLite repo", e);
                db.rollbackTransaction();
                throw e;
            }
        }
    }

    /* STORAGE */
    public void clearCaches() {
        // Closes the database and drops the note, breadcrumb and cloud-id caches. paramCache,
        // extrasCache and changedExtrasIds are left as they are.
        db.close();
        noteCache.invalidateAll();
        breadcrumbsCache.invalidateAll();
        idByCloudId.invalidateAll();
        changedFullTextIds.clear();
    }

    protected String getFullText(Note note) {
        return queryFullText(note.getNoteId());
    }

    /**
     * A load failure is logged and gives an empty list.
     */
    protected List<ExtraItem> getExtras(Note note) {
        try {
            return extrasCache.get(note.getNoteId());
        } catch (ExecutionException e) {
            log.error("Error getting extras", e);
        }

        return Collections.emptyList();
    }

    /**
     * Returns 0 when no sibling has a higher POSITION; findPreviousId does the same for a lower
     * one.
     */
    public int findNextId(long parentId, long position) {
        Long resultId = db.queryLong("select ID from NOTE where PARENT_ID = ? and POSITION > ? order by POSITION limit 1",
            new String[] {String.valueOf(parentId), String.valueOf(position)});
        return resultId != null ? resultId.intValue() : 0;
    }

    protected int findPreviousId(long parentId, long position) {
        Long resultId = db.queryLong("select ID from NOTE where PARENT_ID = ? and POSITION < ? order by POSITION desc limit 1",
            new String[] {String.valueOf(parentId), String.valueOf(position)});
        return resultId != null ? resultId.intValue() : 0;
    }

    private String queryFullText(int noteId) {
        return db.queryString("select TEXT_FULL from NOTE_TEXT where NOTE_ID = ?", new String[] {String.valueOf(noteId)});
    }

    /**
     * Lowercases the text, removes double quotes, single quotes, asterisks and hyphens, and
     * appends * so the last word matches as a prefix. For example, "Don't" becomes "dont*".
     */
    private String toFtsQuery(String search) {
        return search.toLowerCase().replaceAll("[\"'*-]", "") + "*";
    }

}
