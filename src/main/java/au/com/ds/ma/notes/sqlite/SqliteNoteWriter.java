/*
 * Writes notes, their full text, search text and extras, along with actions and key/value
 * parameters, into SQLite tables through the repository's db helper, and invalidates the matching
 * repository caches. saveNote decides whether a note is new or moved, picks a manual sort position
 * between its new neighbours, propagates deletion state to children, and fixes both parents'
 * children counts. writeNote does the row writes for every note save, and writeExtras can recurse
 * down the tree to push a task flag to descendants. The repository's changedFullTextIds and
 * changedExtrasIds sets act as pending flags: writes consult them and then clear them.
 */
package au.com.ds.ma.notes.sqlite;

import au.com.ds.oakleaf.TextUtils;
import au.com.ds.oakleaf.model.ActionItem;
import au.com.ds.oakleaf.model.ExtraItem;
import au.com.ds.oakleaf.model.Note;
import au.com.ds.oakleaf.model.NoteItemUtils;
import au.com.ds.oakleaf.model.NoteRepository;
import au.com.ds.oakleaf.model.NoteWriter;
import au.com.ds.oakleaf.model.impl.NoteEntityImpl;
import au.com.ds.oakleaf.util.Callback;

import com.google.common.base.Optional;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Persists notes, parameters, and actions coming from elsewhere.
 */
public class SqliteNoteWriter implements NoteWriter {

  /**
   * Collapses each run of whitespace into one space, after tag stripping has left gaps.
   */
  private static final Pattern WHITESPACE = Pattern.compile("\\s+");
  /**
   * Matches any angle-bracket tag and the "&nbsp" entity with or without its semicolon; matches
   * become a single space.
   */
  private static final Pattern TAG_PATTERN = Pattern.compile("<[^>]+>|&nbsp;?");

  /**
   * Hands out sort positions; saveNote treats a result of 0 as "no room between these neighbours".
   */
  private PositionGenerator positions = new PositionGenerator();
  private SqliteNoteRepository store;


  public SqliteNoteWriter(SqliteNoteRepository store) {
    this.store = store;
  }


  @Override
  public void saveAction(ActionItem item) {
    String actionId = item.getActionId();

    // The action exists when a ROWID comes back; a null result selects insert rather than update.
    boolean isNew = store.db.queryLong("select ROWID from ACTION where ID = ?", new String[] {actionId}) == null;
    Map<String, String> values = new HashMap<String, String>();

    values.put("ITEM_ID", item.getItemId());
    // Status and type are stored as enum ordinals, so reordering those enum constants changes the
    // meaning of stored rows.
    values.put("STATUS", String.valueOf(item.getStatus().ordinal()));
    values.put("SOURCE", item.getSource());
    values.put("TYPE", String.valueOf(item.getType().ordinal()));
    // Each Optional maps to three states: a null Optional stores null, an absent one stores "",
    // and a present one stores its value.
    values.put("PARENT_ID", stringValue(item.getParentId()));
    values.put("PREVIOUS_ID", stringValue(item.getPreviousId()));
    values.put("SECURE", booleanFlag(item.getSecure()));
    values.put("TITLE", stringValue(item.getTitle()));
    values.put("TEXT_FULL", stringValue(item.getText()));

    // A null extras Optional leaves EXTRAS out of the map entirely; an absent or empty list stores
    // "", and only a non-empty list is serialised.
    if (item.getExtras() != null) {
      String extras = null;
      if (item.getExtras().isPresent() && !item.getExtras().get().isEmpty()) {
        extras = ExtraItem.toRecords(item.getExtras().get()).toString();
      }
      values.put("EXTRAS", extras == null ? "" : extras);
    }

    values.put("OLD_ITEM_ID", integerValue(item.getOldNoteId()));
    values.put("OLD_PARENT_ID", stringValue(item.getOldParentId()));
    values.put("OLD_PREVIOUS_ID", stringValue(item.getOldPreviousId()));
    values.put("OLD_SECURE", booleanFlag(item.getOldSecure()));
    values.put("OLD_TITLE", stringValue(item.getOldTitle()));
    values.put("OLD_TEXT_FULL", stringValue(item.getOldText()));

    if (item.getOldExtras() != null) {
      String extras = null;
      if (item.getOldExtras().isPresent() && !item.getOldExtras().get().isEmpty()) {
        extras = ExtraItem.toRecords(item.getOldExtras().get()).toString();
      }
      values.put("OLD_EXTRAS", extras == null ? "" : extras);
    }

    // write

    if (isNew) {
      // ID goes in only on insert, because an update locates the row by ID in its where clause.
      values.put("ID", actionId);
      store.db.insert("ACTION", values);

    } else {
      store.db.updateRow("ACTION", values, "ID = '" + String.valueOf(actionId).replace("'", "''") + "'");
    }
  }


  @Override
  public void deleteAction(String actionId) {
    store.db.execute("delete from ACTION where ID = ?", new String[] {actionId});
  }


  /**
   * Converts an Optional<String> to a column value: null gives null, absent gives "", present
   * gives its value.
   */
  private String stringValue(Optional<String> value) {
    return value == null ? null : value.or("");
  }


  /**
   * Converts an Optional<Integer> to a column value; an absent value is written as "0", not "".
   */
  private String integerValue(Optional<Integer> value) {
    return value == null ? null : value.or(0).toString();
  }


  /**
   * Converts an Optional<Boolean> to a column value: null gives null, absent or false gives "0",
   * and true gives "1".
   */
  private String booleanFlag(Optional<Boolean> value) {
    return value == null ? null : value.or(false) ? "1" : "0";
  }


  @Override
  public boolean saveNote(Note note) {
    Integer noteId = note.getNoteId();
    int newParentId = note.getParentId();
    // The note's position holds the id of the sibling it should follow, not a sort value; 0 means
    // none is given.
    int newPreviousId = note.getPosition();

    SqliteNote previousNote = null;
    Note followingNote = null;
    long newPosition;

    // make sure we have old note if any

    SqliteNote oldNote = noteId == null || noteId == 0 ? null : store.loadNote(note.getNoteId());
    boolean isNew = oldNote == null;
    boolean parentMoved = !isNew && oldNote.getParentId() != note.getParentId();
    // A parent change always counts as a move, even when the previous-sibling id stays the same.
    boolean positionMoved = !isNew && (parentMoved || oldNote.getPosition() != note.getPosition());

    // if note is new, or moved, compute new position

    if (isNew || positionMoved) {
      SqliteNote fixedPreviousNote = newPreviousId == 0 ? null : store.loadNote(newPreviousId);
      // A requested predecessor under a different parent is ignored, and the note is appended
      // after the parent's last child.
      if (fixedPreviousNote != null && fixedPreviousNote.getParentId() != newParentId) fixedPreviousNote = null;

      if (fixedPreviousNote == null) {
        // Searching below Long.MAX_VALUE finds the child with the highest sort position. With no
        // such child, the bucket is taken after 0.
        int previousId = store.findPreviousId(newParentId, Long.MAX_VALUE);
        previousNote = previousId <= 0 ? null : store.loadNote(previousId);
        newPosition = positions.nextBucket(previousNote == null ? 0 : previousNote.getSortPosition());
      }

      else {
        Integer nextSiblingId = store.getNextSiblingId(newParentId, fixedPreviousNote.getNoteId());
        SqliteNote siblingNote = nextSiblingId == null ? null : store.loadNote(nextSiblingId);
        if (siblingNote == null) {
          // With no following sibling, 0 is passed as the upper neighbour.
          newPosition = positions.positionBetween(fixedPreviousNote.getSortPosition(), 0);

        } else {
          newPosition = positions.positionBetween(fixedPreviousNote.getSortPosition(),
              siblingNote.getSortPosition());
          followingNote = siblingNote;
        }
      }

      // no room left between neighbours: spread out the siblings and retry
      if (newPosition == 0) {
        repositionChildren(newParentId);
        // Retries the whole save once the siblings have been respaced. Nothing has been written or
        // invalidated before this point, so the retry starts clean.
        return saveNote(note);
      }
    }

    else {
      newPosition = oldNote.getSortPosition();
    }

    // if removal state changed, propagate it to all children

    if ( ! isNew) {

      // Marks each child id from queryChildIds with the note's delete time. The rows are changed
      // directly, so each child's cache entry must be dropped.
      if (oldNote.getDeleteDate() == null && note.getDeleteDate() != null) {
        final String removedString = String.valueOf(note.getDeleteDate().getTime());
        store.queryChildIds(noteId, true, new Callback<Integer>() {
          public void call(Integer childId) {
            store.db.execute("update NOTE set REMOVED = ? where ID = ?", new String[] {removedString, childId.toString()});
            store.noteCache.invalidate(childId);
          }
        });
      }

      else if (oldNote.getDeleteDate() != null && note.getDeleteDate() == null) {
        // Restoring the note clears REMOVED to 0 on the same children.
        store.queryChildIds(noteId, true, new Callback<Integer>() {
          public void call(Integer childId) {
            store.db.execute("update NOTE set REMOVED = 0 where ID = ?", new String[] {childId.toString()});
            store.noteCache.invalidate(childId);
          }
        });
      }
    }

    if (parentMoved) store.breadcrumbsCache.invalidate(noteId);

    // if moved, invalidate the old next sibling

    if ( ! isNew && positionMoved) {
      Integer oldFollowingId = store.getNextSiblingId(oldNote.getParentId(), noteId);
      if (oldFollowingId != null) store.noteCache.invalidate(oldFollowingId);
    }

    // invalidate the cloud id mapping

    store.idByCloudId.invalidate(note.getName());

    // if existing, invalidate cached note

    if (noteId != null && noteId != 0) {
      store.noteCache.invalidate(noteId);
    }

    // write note

    writeNote(note, oldNote, newPosition);

    // if needed, invalidate the neighbour next to the new position

    if (previousNote != null) {
      store.noteCache.invalidate(previousNote.getNoteId());
    }

    if (followingNote != null) {
      store.noteCache.invalidate(followingNote.getNoteId());
    }

    // if need, fix rank (childrenCount)

    if (isNew || parentMoved) {
      // New and re-parented notes add one to the new parent's count; the old parent loses one.
      // Passing the parent as its own oldNote makes writeNote update it rather than insert.
      SqliteNote newParentNote = store.loadNote(newParentId);
      if (newParentNote != null) {
        newParentNote.setChildrenCount(newParentNote.getChildrenCount() + 1);
        writeNote(newParentNote, newParentNote, newParentNote.getSortPosition());
      }

      if (!isNew) {
        SqliteNote oldParentNote = store.loadNote(oldNote.getParentId());
        if (oldParentNote != null) {
          oldParentNote.setChildrenCount(oldParentNote.getChildrenCount() - 1);
          writeNote(oldParentNote, oldParentNote, oldParentNote.getSortPosition());
        }
      }
    }

    // Returns whether a new row was created; a retry after respacing returns the retry's result.
    return isNew;
  }


  @Override
  public void deleteNote(int noteId, boolean adjustParentChildrenCount) {
    SqliteNote note = store.loadNote(noteId);

    if (note != null) {
      // The parent's count is adjusted before the note row is deleted, while the note can still be
      // loaded.
      if (adjustParentChildrenCount) {
        // decrement the parent's children count and save it
        SqliteNote parentNote = store.loadNote(note.getParentId());
        if (parentNote != null) {
          parentNote.setChildrenCount(parentNote.getChildrenCount() - 1);
          writeNote(parentNote, parentNote, parentNote.getSortPosition());
        }
      }

      String[] args = {String.valueOf(noteId)};
      // Removes the note's rows from all four tables; its children's rows are not touched here.
      store.db.execute("delete from NOTE where ID = ?", args);
      store.db.execute("delete from NOTE_TEXT where NOTE_ID = ?", args);
      store.db.execute("delete from EXTRA where NOTE_ID = ?", args);
      store.db.execute("delete from NOTE_FTS where DOCID = ?", args);

      store.breadcrumbsCache.invalidate(noteId);
      store.idByCloudId.invalidate(note.getName()); // clear mapping of cloud ID -> ID
      store.noteCache.invalidate(noteId);
    }
  }


  @Override
  public void setRecord(String key, String value) {
    // Inserts or updates the PARAM row for the key, then drops the cached value so the next read
    // sees the new one.
    boolean isNew = store.db.queryLong("select ROWID from PARAM where ID = ?", new String[] {key}) == null;
    Map<String, String> values = new HashMap<String, String>();

    if (isNew) {
      values.put("ID", key);
      values.put("VALUE", value);
      store.db.insert("PARAM", values);
    }
    else {
      values.put("VALUE", value);
      store.db.updateRow("PARAM", values, "ID = '" + String.valueOf(key).replace("'", "''") + "'");
    }

    store.paramCache.invalidate(key);
  }


  private void repositionChildren(int parentId) {
    long previousPosition = 0;
    // Walks the children in manual order and gives each one the next bucket after the previous
    // one, starting from 0. This keeps their order but restores even gaps for positionBetween.
    for (Note noteToMove: store.queryChildren(parentId, null, false, NoteRepository.SortField.MANUAL, true, 0)) {
      long newPosition = positions.nextBucket(previousPosition);
      // queryChildren yields Note objects, so each is reloaded as a SqliteNote before its position
      // is changed.
      SqliteNote toMove = store.loadNote(noteToMove.getNoteId());
      toMove.setSortPosition(newPosition);
      writeNote(toMove, toMove, newPosition);
      previousPosition = newPosition;
    }
  }


  /** Saves note into DB, overwriting every column on updates. */
  private void writeNote(Note note, Note oldNote, long newPosition) {
    Integer noteId = note.getNoteId();
    // A null oldNote means insert; every other caller passes some note, often the same object, to
    // force an update.
    boolean isNew = oldNote == null;
    Map<String, String> values = new HashMap<String, String>();

    values.put("PARENT_ID", String.valueOf(note.getParentId()));
    values.put("POSITION", String.valueOf(newPosition));
    values.put("CHILDREN_COUNT", String.valueOf(note.getChildrenCount()));
    values.put("SECURE", note.isSecure() ? "1" : "0");
    values.put("CREATED", String.valueOf(note.getCreateDate().getTime()));
    values.put("UPDATED", String.valueOf(note.getUpdateDate().getTime()));
    values.put("REMOVED", note.getDeleteDate() == null ? "0" : String.valueOf(note.getDeleteDate().getTime()));
    values.put("CLOUD_ID", note.getName());
    values.put("SOURCE", note.getSource());
    values.put("TITLE", note.getTitle());
    values.put("TEXT_SHORT", buildShortText(note));

    // write short note first in case it's new and we need the numeric ID

    if (isNew) {

      // db.insert's return value is cast to int and used as the new id, which the NOTE_TEXT,
      // NOTE_FTS and EXTRA rows below need.
      if (noteId == null || noteId == 0) {
        // The generated row id is used when the note has none yet (null or 0, as saveNote reads it).
        noteId = (int) store.db.insert("NOTE", values);
      }

      else {
        values.put("ID", noteId.toString());
        store.db.insert("NOTE", values);
      }

      // Stores the id on the caller's object so later steps and callers use the same id.
      note.setId(noteId); // update object with its ID
    }

    else {
      store.db.updateRow("NOTE", values, "ID = '" + noteId + "'");
    }

    // if new, or full text updated, write text and fts data

    if (isNew || store.changedFullTextIds.contains(noteId)) {

      if (isNew) {
        String searchText = buildSearchText(note);
        store.db.execute("insert into NOTE_FTS (DOCID, ALL_TEXT) values (?, ?)", new String[] {noteId.toString(), searchText});

      } else {
        String searchText = buildSearchText(note);
        store.db.execute("update NOTE_FTS set ALL_TEXT = ? where DOCID = ?", new String[] {searchText, noteId.toString()});
      }

      if (isNew) {
        // Values are given positionally, so this relies on NOTE_TEXT's columns being in the order
        // note id, then full text.
        store.db.execute("insert into NOTE_TEXT values (?, ?)", new String[] {noteId.toString(), note.getTextFull()});

      } else {
        store.db.execute("update NOTE_TEXT set TEXT_FULL = ? where NOTE_ID = ?", new String[] {note.getTextFull(), noteId.toString()});
      }

      store.changedFullTextIds.remove(noteId);
    }

    // if new or changed extras write them

    if (isNew || store.changedExtrasIds.contains(noteId)) {
      writeExtras(note, oldNote, 1);
    }
  }


  /**
   * recursionDepth is 1 for a call from writeNote and grows by one for each level of children.
   */
  private void writeExtras(Note note, Note oldNote, int recursionDepth) {
    // clear the pending flag and the cached extras
    store.changedExtrasIds.remove(note.getNoteId());
    store.extrasCache.invalidate(note.getNoteId());

    // if update, delete old first

    if (oldNote != null) {
      // On updates all old extra rows are deleted and the full list is inserted again. POSITION
      // restarts at 0, so list order is kept.
      store.db.execute("delete from EXTRA where NOTE_ID = ?", new String[] {note.getNoteId().toString()});
    }

    // insert each extra separately

    List<ExtraItem> list = note.getExtras();

    if (list != null && !list.isEmpty()) {
      int position = 0;

      for (ExtraItem ei: list) {
        Map<String, String> values = new HashMap<String, String>();
        values.put("NOTE_ID", String.valueOf(note.getNoteId()));
        values.put("POSITION", String.valueOf(position++));
        values.put("TYPE", ei.getType().name());
        values.put("NAME", ei.getName() == null ? "" : ei.getName());
        values.put("TIME1", String.valueOf(ei.getTime1()));
        values.put("TIME2", String.valueOf(ei.getTime2()));
        values.put("DATA", ei.getData());
        store.db.insert("EXTRA", values);
      }
    }

    // if the task flag changed, apply it to all children and rewrite their extras

    if (note.getDeleteDate() == null && oldNote != null && note.getChildrenCount() > 0) {
      boolean hasFlag = NoteItemUtils.containsType(note.getExtras(), ExtraItem.ExtraType.task);

      if (recursionDepth > 1 || hasFlag != NoteItemUtils.containsType(oldNote.getExtras(), ExtraItem.ExtraType.task)) {
        int parentId = note.getNoteId();

        for (Note child: store.queryChildren(parentId, null, false, NoteRepository.SortField.MANUAL, false, 0)) {
          // childOld is built before setTypeFlag alters the child. Passing it as non-null oldNote
          // makes the recursive call delete and rewrite the child's extras.
          NoteEntityImpl childOld = new NoteEntityImpl(child);
          NoteItemUtils.setTypeFlag(child, ExtraItem.ExtraType.task, hasFlag);
          writeExtras(child, childOld, recursionDepth + 1);
        }
      }
    }
  }


  /**
   * Builds the NOTE_FTS text: the title, plus a space and the full text when the note is not
   * secure.
   */
  private String buildSearchText(Note note) {
    String description = note.getTextFull();
    String content = note.getTitle();
    String searchText = "";

    if (content != null) searchText += content;
    // The description is searchable only for notes where isSecure() is false, and is joined with a
    // space.
    if (!note.isSecure() && description != null) searchText += " " + description;

    if (searchText.length() > 0) {
      // Lowercasing applies only when a non-ASCII character is present, and uses the default
      // locale. "Café" becomes "café", but "ABC" stays as it is.
      if (!com.google.common.base.CharMatcher.ascii().matchesAllOf(searchText)) {
        searchText = searchText.toLowerCase();
      }

      // For example, "Shop" with description "<b>milk</b>" gives "Shop <b>milk</b>", then "Shop
      // milk ", then "Shop milk ". The result is not trimmed.
      searchText = TAG_PATTERN.matcher(searchText).replaceAll(" ");
      searchText = WHITESPACE.matcher(searchText).replaceAll(" ");
    }

    return searchText;
  }


  /**
   * Secure notes and notes without full text get an empty short text.
   */
  private String buildShortText(Note note) {
    String shortText = "";
    String description = note.getTextFull();

    if (description != null && !note.isSecure()) {
      // Truncation happens before tags are stripped, so a tag cut at 128 characters has no closing
      // ">" and stays in the text.
      if (description.length() > 128) description = description.substring(0, 128);
      shortText = TAG_PATTERN.matcher(description).replaceAll(" ");
      shortText = WHITESPACE.matcher(shortText).replaceAll(" ");
    }

    // Trimming drops spaces left by outer tags, e.g. "<p>Buy&nbsp;milk</p>" becomes "Buy milk".
    return TextUtils.trim(shortText);
  }
}
