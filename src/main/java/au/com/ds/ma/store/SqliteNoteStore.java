/*
 * Implements SqlDatabase over an Android SQLiteOpenHelper, turning raw SQL results into notes,
 * actions, extras and single values for SqliteNoteRepository. Every call gets the writable
 * database from the helper, passes a non-null argument array, and closes the cursor in a finally
 * block. Errors while reading rows are logged and give null, an empty list or a partial list.
 * Errors from rawQuery itself, insert, update and execute are not caught. Note rows become either
 * SqliteNote objects or NoteEntityProxy objects that carry only the id, snippet and repository.
 */
package au.com.ds.ma.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import au.com.ds.ma.notes.sqlite.SqlDatabase;
import au.com.ds.ma.notes.sqlite.SqliteNote;
import au.com.ds.ma.notes.sqlite.SqliteNoteRepository;
import au.com.ds.oakleaf.model.ActionItem;
import au.com.ds.oakleaf.model.ExtraItem;
import au.com.ds.oakleaf.model.Note;
import au.com.ds.oakleaf.model.impl.NoteEntityProxy;

import net.minidev.json.JSONArray;
import net.minidev.json.parser.JSONParser;
import net.minidev.json.parser.ParseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SqliteNoteStore implements SqlDatabase {

	private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(SqliteNoteStore.class);
	/**
	 * Stands in for a null args array; execSQL throws IllegalArgumentException on null bind
	 * arguments.
	 */
	private static final String[] NO_ARGS = new String[] {};

	/**
	 * Passed to every note and proxy built here, and used by readNote to find the neighbouring
	 * note id.
	 */
	private SqliteNoteRepository idResolver;
	private SQLiteOpenHelper dbHelper;
	
	public SqliteNoteStore(SQLiteOpenHelper openHelper, SqliteNoteRepository resolver) {
		this.dbHelper = openHelper;
		this.idResolver = resolver;
	}

	/**
	 * Each row has its own try, so a row that fails to read is logged and skipped while the other
	 * rows are still returned.
	 */
	@Override
	public List<Note> queryNotes(String query, String[] args) {
		SQLiteDatabase db = getWritableDb();
		List<Note> resultList = new ArrayList<Note>();
		// Row contract: column 0 holds the note id. Column 1 is read as the search snippet only when
		// the result has exactly two columns.
		Cursor cursor = db.rawQuery(query, (args == null ? NO_ARGS : args));
		try {
			while (cursor.moveToNext()) {
				try {
					Integer noteId = cursor.getInt(0);
					String searchSnippet =
							cursor.getColumnCount() == 2 ? cursor.getString(1) : null;
					NoteEntityProxy proxy =
							new NoteEntityProxy(noteId, searchSnippet, idResolver);
					resultList.add(proxy);
				} catch (Exception e) {
					LOG.error("Error reading Note reference", e);
				}
			}		
		} finally {
			cursor.close();
		}
		
		return resultList;
	}
	
	@Override
	public SqliteNote queryNote(String query, String[] args) {
		SQLiteDatabase db = getWritableDb();
		Cursor cursor = db.rawQuery(query, (args == null ? NO_ARGS : args));
		try {
			if (cursor.moveToFirst()) {
				return readNote(cursor);
			}
		} catch (Exception e) {
			LOG.error("Error reading Note", e);
		} finally {
			cursor.close();
		}
		return null;
	}

	@Override
	public List<ActionItem> queryActions(String query, String[] args) {
		List<ActionItem> actions = new ArrayList<ActionItem>();
		Cursor cursor = getWritableDb().rawQuery(query, (args == null ? NO_ARGS : args));
		try {
			while (cursor.moveToNext()) {
				ActionItem action = readAction(cursor);
				actions.add(action);
			}
		} catch (Exception e) {
			LOG.error("Error reading Action list", e);
		} finally {
			cursor.close();
		}
		return actions;
	}

	@Override
	public List<ExtraItem> queryExtras(String query, String[] args) {
		// With no rows, the shared immutable empty list is returned; rows produce a fresh
		// ArrayList, which is partial if a read fails partway.
		List<ExtraItem> extras = Collections.emptyList();
		Cursor cursor = getWritableDb().rawQuery(query, (args == null ? NO_ARGS : args));
		try {
			if (cursor.moveToNext()) {
				extras = new ArrayList<ExtraItem>();
				ExtraItem extra = readExtra(cursor);
				extras.add(extra);
				while (cursor.moveToNext()) {
					extra = readExtra(cursor);
					extras.add(extra);
				}
			}
		} catch (Exception e) {
			LOG.error("Error reading Extras list", e);
		} finally {
			cursor.close();
		}
		return extras;
	}

	@Override
	public Long queryLong(String query, String[] args) {
		SQLiteDatabase db = getWritableDb();
		Cursor cursor = db.rawQuery(query, (args == null ? NO_ARGS : args));
		try {
			if (cursor.moveToFirst()) {
				long result = cursor.getLong(0);
				return result;
			}
		} catch (Exception e) {
			LOG.error("Error reading Long", e);
		} finally {
			cursor.close();
		}
		return null;
	}
	
	@Override
	public String queryString(String query, String[] args) {
		SQLiteDatabase db = getWritableDb();
		Cursor cursor = db.rawQuery(query, (args == null ? NO_ARGS : args));
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			LOG.error("Error reading String", e);
		} finally {
			cursor.close();
		}
		return null;
	}

	@Override
	public long insert(String tableName, Map<String, String> values) {
		ContentValues valueSet = new ContentValues();
		if (values != null) {
			for (Map.Entry<String, String> entry : values.entrySet()) {
				valueSet.put(entry.getKey(), entry.getValue());
			}
		}
		return getWritableDb().insert(tableName, null, valueSet);
	}

	@Override
	public void updateRow(String tableName, Map<String, String> values,
                          String idColumnCondition) {
		ContentValues valueSet = new ContentValues();
		if (values != null) {
			for (Map.Entry<String, String> entry : values.entrySet()) {
				valueSet.put(entry.getKey(), entry.getValue());
			}
		}
		getWritableDb().update(tableName, valueSet, idColumnCondition, null);
	}

	@Override
	public void beginTransaction() {
		// Each begin must be paired with commitTransaction or rollbackTransaction on the same
		// thread.
		getWritableDb().beginTransaction();
	}

	@Override
	public void commitTransaction() {
		// Marking the transaction successful before ending it keeps the changes;
		// rollbackTransaction ends without this mark, so its changes are discarded.
		getWritableDb().setTransactionSuccessful();
		getWritableDb().endTransaction();
	}
	
	@Override
	public void rollbackTransaction() {
		getWritableDb().endTransaction();
	}

	@Override
	public void execute(String statement, String[] args) {
		SQLiteDatabase db = getWritableDb();
		db.execSQL(statement, (args == null ? NO_ARGS : args));
	}

    @Override
    public void close() {
        dbHelper.close();
    }

	/**
	 * The helper keeps the opened database, so repeated calls reuse one connection until close.
	 */
	private SQLiteDatabase getWritableDb() {
		return dbHelper.getWritableDatabase();
	}

	/**
	 * Column layout: 0 id, 1 parent, 2 position, 3 rank, 4 secure flag, 5 and 6 dates as epoch
	 * millis, 7 removal millis, 8 to 11 strings. A removal value of 0 or less means no removal
	 * date.
	 */
	private SqliteNote readNote(Cursor cursor) {
		// A removal value of 1700000000000 becomes that Date, while 0 or a negative value becomes
		// null.
		long removed = cursor.getLong(7);
		int parentId = cursor.getInt(1);
		int noteId = cursor.getInt(0);
		long position = cursor.getLong(2);
		// The previous note's id is not stored in the row. The resolver finds it from the parent
		// and position: the note with the next higher POSITION.
		int previousId = idResolver.findNextId(parentId, position);
		SqliteNote n = new SqliteNote(noteId,
				cursor.getString(8),
				parentId,
				previousId,
				cursor.getString(9),
				cursor.getString(10),
				cursor.getString(11),
				new Date(cursor.getLong(5)),
				new Date(cursor.getLong(6)),
				removed > 0 ? new Date(removed) : null,
				cursor.getInt(4) == 0 ? false : true,
				position, idResolver);
		// Column 3 is stored as the note's child count.
		n.setChildrenCount(cursor.getInt(3));
		return n;
	}

	/**
	 * Column 2 must hold an ExtraType constant name exactly; any other text makes valueOf throw,
	 * and the caller's catch logs it.
	 */
	private ExtraItem readExtra(Cursor cursor) {
		ExtraItem e = new ExtraItem(cursor.getInt(0),
				cursor.getInt(1), ExtraItem.ExtraType.valueOf(cursor.getString(2)),
				cursor.getString(3), cursor.getLong(4), cursor.getLong(5),
				cursor.getString(6));
		return e;
	}

	/**
	 * Columns 4 and 2 are ordinals into ActionType and ActionStatus, so a stored 0 gives the first
	 * constant and an out-of-range value throws. Columns 5 to 10 hold current values and 11 to 17
	 * old values, and each is set only when it is not SQL NULL.
	 */
	private ActionItem readAction(Cursor cursor) {
		ActionItem el = new ActionItem(cursor.getString(0),
				cursor.getString(1), ActionItem.ActionType.values()[cursor.getInt(4)],
				cursor.getString(3), ActionItem.ActionStatus.values()[cursor.getInt(2)],
				null);
		if (!cursor.isNull(5)) {
			el.setParentId(cursor.getString(5));
		}
		if (!cursor.isNull(6)) {
			el.setPreviousId(cursor.getString(6));
		}
		if (!cursor.isNull(7)) {
			el.setSecure(cursor.getInt(7) == 0 ? false : true);
		}
		if (!cursor.isNull(8)) {
			el.setTitle(cursor.getString(8));
		}
		if (!cursor.isNull(9)) {
			el.setText(cursor.getString(9));
		}
		if (!cursor.isNull(10)) {
			// Extras are stored as JSON array text and converted to ExtraItem objects through
			// parseJsonList.
			List<Map<String, Object>> mapList = parseJsonList(cursor.getString(10));
			List<ExtraItem> extras = ExtraItem.fromMapList(mapList, 0);
			el.setExtras(extras);
		}
		if (!cursor.isNull(11)) {
			el.setOldNoteId(cursor.getInt(11));
		}
		if (!cursor.isNull(12)) {
			el.setOldParentId(cursor.getString(12));
		}
		if (!cursor.isNull(13)) {
			el.setOldPreviousId(cursor.getString(13));
		}
		if (!cursor.isNull(14)) {
			el.setOldSecure(cursor.getInt(14) == 0 ? false : true);
		}
		if (!cursor.isNull(15)) {
			el.setOldTitle(cursor.getString(15));
		}
		if (!cursor.isNull(16)) {
			el.setOldText(cursor.getString(16));
		}
		if (!cursor.isNull(17)) {
			List<Map<String, Object>> mapList = parseJsonList(cursor.getString(17));
			List<ExtraItem> extras = ExtraItem.fromMapList(mapList, 0);
			el.setOldExtras(extras);
		}
		return el;
	}

	/**
	 * Returns the shared immutable empty list for null, an empty string, an empty array or a parse
	 * error. A top-level value that is not an array, or an element that is not an object, throws
	 * ClassCastException, which is not caught here.
	 */
	protected List<Map<String, Object>> parseJsonList(String json) {
		List<Map<String, Object>> maps = Collections.emptyList();
		if (json != null && !json.isEmpty()) {
			try {
				JSONParser parser = new JSONParser(JSONParser.MODE_PERMISSIVE);
				JSONArray array = (JSONArray) parser.parse(json);
				if (!array.isEmpty()) {
					maps = new ArrayList<Map<String, Object>>();

					for (Map map : (Iterable<Map>) (Iterable) array) {
						maps.add(map);
					}
				}
			} catch (ParseException e) {
				LOG.warn("Error parsing json", e);
			}
		}
		return maps;
	}

}
