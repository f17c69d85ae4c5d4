/*
 * Data access contract behind the SQLite note repository: row inserts and updates, queries that
 * map rows to notes, actions, extras or single values, and explicit begin, commit and rollback of
 * transactions.
 */
package au.com.ds.ma.notes.sqlite;

import au.com.ds.oakleaf.model.ActionItem;
import au.com.ds.oakleaf.model.ExtraItem;
import au.com.ds.oakleaf.model.Note;

import java.util.List;
import java.util.Map;

public interface SqlDatabase {
    long insert(String table, Map<String, String> values);

    void updateRow(String table, Map<String, String> values, String whereCondition);

    List<Note> queryNotes(String sql, String[] args);

    SqliteNote queryNote(String sql, String[] args);

    List<ActionItem> queryActions(String sql, String[] args);

    void close();

    Long queryLong(String sql, String[] args);

    String queryString(String sql, String[] args);

    void execute(String sql, String[] args);

    void rollbackTransaction();

    void beginTransaction();

    void commitTransaction();

    List<ExtraItem> queryExtras(String sql, String[] args);
}
