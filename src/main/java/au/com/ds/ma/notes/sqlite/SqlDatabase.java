package au.com.ds.ma.notes.sqlite;

import au.com.ds.oakleaf.model.ActionItem;
import au.com.ds.oakleaf.model.ExtraItem;
import au.com.ds.oakleaf.model.Note;

import java.util.List;
import java.util.Map;

/**
 * Values bind to '?' placeholders in order. Callers treat a null from queryLong or queryString as
 * no matching row.
 */
public interface SqlDatabase {
    long insert2(String table, Map<String, String> values);

    void updateRow(String table, Map<String, String> values, String whereCondition);

    List<Note> queryNotes(String sql, String[] params);

    SqliteNote queryNote(String sqlString, String[] strings);

    List<ActionItem> queryActions(String sqlString, String[] strings);

    void close();

    Long queryLong(String sqlString, String[] strings);

    String queryString(String sqlString, String[] strings);

    void execute(String sqlString, String[] strings);

    void rollbackTransaction();

    void beginTransaction2();

    void commitTransaction();

    List<ExtraItem> queryExtras(String sqlString, String[] strings);
}
