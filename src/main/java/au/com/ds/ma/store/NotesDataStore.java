/*
 * Acts as the app's NoteRepository by passing queries and edits to a SqliteNoteRepository, which
 * reads through a SqliteNoteStore over notes-sqlite.db. prepareDatabase decides whether to
 * download the database from the cloud first. initDatabase then opens the file, keeps it only if
 * the GEN_BY setting is present, and otherwise deletes it. The constructor builds four virtual
 * folders with negative ids, and getNote returns them without touching the database. dbOpen
 * records whether a database is in use, so initDatabase can close it before opening again.
 */
package au.com.ds.ma.store;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import au.com.ds.app.R;
import au.com.ds.app.SettingsManager;
import au.com.ds.ma.notes.sqlite.SqliteNoteRepository;
import au.com.ds.oakleaf.model.ActionItem;
import au.com.ds.oakleaf.model.ExtraItem;
import au.com.ds.oakleaf.model.Note;
import au.com.ds.oakleaf.model.NoteItemUtils;
import au.com.ds.oakleaf.model.NoteRepository;
import au.com.ds.oakleaf.model.NoteWriter;
import au.com.ds.oakleaf.model.impl.NoteEntityImpl;
import au.com.ds.oakleaf.util.Callback;

import com.splunk.mint.Mint;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotesDataStore implements NoteRepository {

    /**
     * Set to true only when initDatabase finds GEN_BY; closeDatabase and a failed check reset it.
     */
    private boolean dbOpen = false;
    /**
     * Null until initDatabase runs, so the query and setting methods must not be called before it.
     */
    private SqliteNoteRepository noteStore;
    private DatabaseOpenHelper dbOpenHelper;
    private CloudRepository cloudRepository;
    private SettingsManager settingsManager;

    private Note rootFolder;
    private Note recentFolder;
    private Note favoritesFolder;
    private Note searchResultsFolder;
    private String favoritesTitle;
    private String searchResultTitle;
    private SqliteNoteStore noteDb;

    /**
     * Only reads resources and builds folders here; no database is opened until initDatabase.
     */
    public NotesDataStore(com.github.salomonbrys.kodein.TKodein container) {
        cloudRepository = container.instance(CloudRepository.class);
        settingsManager = container.instance(SettingsManager.class);
        Resources res = container.instance(Resources.class);
        favoritesTitle = res.getString(R.string.smenu_section_favorites);
        searchResultTitle = res.getString(R.string.smenu_section_search_result);

        // virtual folders that are served without a database lookup
        Date now = new Date();
        // Ids -1000 to -1003 are reserved for these folders, and getNote maps each one back to its
        // object.
        rootFolder = new NoteEntityImpl(-1000,
                null, 0, 0, null, "", null, now, now, null, false);
        recentFolder = new NoteEntityImpl(-1001,
                null, 0, 0, null, "", null, now, now, null, false);
        searchResultsFolder = new NoteEntityImpl(-1003,
                null, 0, 0, null, searchResultTitle, null, now, now,
                null, false);
        favoritesFolder = new NoteEntityImpl(-1002,
                null, 0, 0, null, favoritesTitle, null, now, now, null, false);
        // The favorites folder is the only one that carries the favorite type flag.
        NoteItemUtils.setTypeFlag(favoritesFolder, au.com.ds.oakleaf.model.ExtraItem.ExtraType.favorite, true);
    }

    /**
     * Downloads when the file is missing or force is set; otherwise it reports OK at once. If an
     * exception occurs, it is logged to Mint and the callback is not called.
     */
    public void prepareDatabase(Activity activity, boolean force, final Callback<CloudRepository.SyncResult> callback) {
        try {
            File db = activity.getDatabasePath("notes-sqlite.db");
            if (!db.exists() || force) {
                // The cloud token from settings is passed as the account argument.
                cloudRepository.downloadFromCloud(settingsManager.getCloudToken(), callback);
            } else {
                callback.call(CloudRepository.SyncResult.OK);
            }
        } catch (Exception e) {
            Mint.logException(e);
        }
    }

    /**
     * Steps in order: close any open store, create a helper at version 10, wire the store and
     * repository to each other, then check GEN_BY.
     */
    public void initDatabase(Context context) {
        if (dbOpen) {
            closeDatabase();
        }
        dbOpenHelper = new DatabaseOpenHelper(context, "notes-sqlite.db", null, 10);

        noteStore = new SqliteNoteRepository();
        // The SqliteNoteStore gets noteStore as its id resolver, and noteStore is then initialized
        // with it, so the two reference each other.
        noteDb = new SqliteNoteStore(dbOpenHelper, noteStore);
        noteStore.initialize(noteDb);
        // A database with no GEN_BY setting is treated as not initialized: caches are cleared, the
        // file is deleted and dbOpen stays false.
        if(getGeneratedBy() == null) {
            dbOpen = false;
            noteStore.clearCaches();
            context.deleteDatabase("notes-sqlite.db");
        } else {
            dbOpen = true;
        }
    }

    public String getGeneratedBy() {
        return getSetting("GEN_BY");
    }

    @Override
    public List<ActionItem> listActions(ActionItem.ActionStatus status, int limit, boolean desc) {
        return noteStore.listActions(status, limit, desc);
    }

    public long countNotes() {
        return noteStore.countNotes();
    }

    @Override
    public Note getNote(int id) {
        // Virtual folder ids are answered from memory; every other id goes to the repository.
        if (id == -1001) {
            return recentFolder;
        } else if (id == -1000) {
            return rootFolder;
        } else if (id == -1002) {
            return favoritesFolder;
        } else if (id == -1003) {
            return searchResultsFolder;
        }
        return noteStore.getNote(id);
    }

    @Override
    public Integer findIdByName(String name) {
        return noteStore.findIdByName(name);
    }

    public Integer getNextSiblingId(int parentId, int noteId) {
        return noteStore.getNextSiblingId(parentId, noteId);
    }

    public List<Note> queryNotesByType(int parentId, ExtraItem.ExtraType itemType,
                                       boolean not, SortField orderBy, boolean descending, int limit) {
        return noteStore.queryChildren(parentId, itemType, not, orderBy, descending, limit);
    }

    public List<Note> queryNotes(ExtraItem.ExtraType itemType, boolean not, SortField orderBy, boolean descending, int limit) {
        return noteStore.queryAll(itemType, not, orderBy, descending, limit);
    }

    public List<Note> queryNotesBySearch(String pattern, int snippetLength, ExtraItem.ExtraType extraType, boolean not,
                                         SortField orderBy, boolean descending, int limit) {
        return noteStore.searchNotes(pattern, snippetLength, extraType, not, orderBy, descending, limit);
    }

    public String getSetting(String key) {
        return noteStore.getParam(key);
    }

    /**
     * Only a null value falls back to the default; a stored empty string is returned as is.
     */
    public String getSettingOrDefault(String key, String defaultValue) {
        String value = getSetting(key);
        return value == null ? defaultValue : value;
    }

    public List<Note> getNoteChain(int noteId, int maxDepth, boolean includeSelf) {
        return noteStore.getNoteChain(noteId, maxDepth, includeSelf);
    }

    @Override
    public void queryChildIds(int noteId, boolean includeDescendants, Callback<Integer> callback) {
        noteStore.queryChildIds(noteId, includeDescendants, callback);
    }

    @Override
    public void withEditor(Callback<NoteWriter> nw) {
        noteStore.withEditor(nw);
    }

    /**
     * noteStore may still be null before the first initDatabase, so the cache clear is guarded.
     */
    public void closeDatabase() {
        if(noteStore != null) {
            noteStore.clearCaches();
        }
        dbOpen = false;
    }

    /**
     * Deletes the file after clearing caches; initDatabase must run again before queries are made.
     */
    public void resetDatabase(Context context) {
        closeDatabase();
        context.deleteDatabase("notes-sqlite.db");
    }

    public boolean isSyncNeeded() {
        // Fewer than 5 notes, including none at all, counts as needing a sync.
        return countNotes() < 5;
    }

    /**
     * Returns the ids from the given state that are not found in the note chain of the parent.
     */
    public List<Integer> findMissingIds(int parentId, List<Integer> state) {
        // Walks the whole chain (maxDepth 0 is no limit), the parent itself included.
        List<Note> notes = noteStore.getNoteChain(parentId, 0, true);
        List<Integer> existingIds = new ArrayList<Integer>();
        for(Note n : notes) {
            existingIds.add(n.getNoteId());
        }
        // Duplicates in state are kept: chain ids [7, 3, 1] with state [3, 9, 9] gives [9, 9].
        // existingIds is a list, so each contains check scans the whole chain.
        ArrayList<Integer> listOfMissingIds = new ArrayList<>();
        for(Integer id : state) {
            if(!existingIds.contains(id)) {
                listOfMissingIds.add(id);
            }
        }
        return listOfMissingIds;
    }

    /**
     * onCreate and onUpgrade do nothing, so the schema comes only from the downloaded file;
     * SQLiteOpenHelper still records the version number after they run.
     */
    private class DatabaseOpenHelper extends SQLiteOpenHelper {

        public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        }

    }

}
