-- The bundled starter database (R.raw.notes = notes.zip holding notes-sqlite.db), built from this
-- file by build/resources.sh. The code creates no tables (NotesDataStore's open helper has empty
-- onCreate/onUpgrade); the columns below are the ones the SQL and cursor reads in ma/notes/sqlite,
-- ma/store and oakleaf use, in the order SqliteNoteStore reads them by index from "select *".
-- Each statement ends with a ";" at the end of a line (the stand-in server splits the file there).
PRAGMA user_version = 10;

-- readNote: 0 ID, 1 PARENT_ID, 2 POSITION, 3 CHILDREN_COUNT, 4 SECURE, 5 CREATED, 6 UPDATED,
-- 7 REMOVED (ms, 0 = not removed), 8 CLOUD_ID, 9 SOURCE, 10 TITLE, 11 TEXT_SHORT.
-- ID is the row id: SqliteNoteWriter.writeNote takes the id of a note without one from the insert.
-- AUTOINCREMENT makes the first one 1 (a plain row id would follow the system rows with 0, which
-- the code reads as "no note").
CREATE TABLE NOTE (ID INTEGER PRIMARY KEY AUTOINCREMENT, PARENT_ID INTEGER, POSITION INTEGER,
  CHILDREN_COUNT INTEGER, SECURE INTEGER, CREATED INTEGER, UPDATED INTEGER, REMOVED INTEGER,
  CLOUD_ID TEXT, SOURCE TEXT, TITLE TEXT, TEXT_SHORT TEXT);

-- "insert into NOTE_TEXT values (?, ?)": exactly two columns.
CREATE TABLE NOTE_TEXT (NOTE_ID INTEGER PRIMARY KEY, TEXT_FULL TEXT);

-- Full-text index keyed by DOCID = NOTE.ID; searched with match and snippet().
CREATE VIRTUAL TABLE NOTE_FTS USING fts4(ALL_TEXT);

-- readExtra: 0 NOTE_ID, 1 POSITION, 2 TYPE (ExtraType name), 3 NAME, 4 TIME1, 5 TIME2, 6 DATA.
CREATE TABLE EXTRA (NOTE_ID INTEGER, POSITION INTEGER, TYPE TEXT, NAME TEXT, TIME1 INTEGER,
  TIME2 INTEGER, DATA TEXT);

-- readAction: 0 ID, 1 ITEM_ID, 2 STATUS (ordinal), 3 SOURCE, 4 TYPE (ordinal), 5 PARENT_ID,
-- 6 PREVIOUS_ID, 7 SECURE, 8 TITLE, 9 TEXT_FULL, 10 EXTRAS (JSON), 11 OLD_ITEM_ID,
-- 12 OLD_PARENT_ID, 13 OLD_PREVIOUS_ID, 14 OLD_SECURE, 15 OLD_TITLE, 16 OLD_TEXT_FULL,
-- 17 OLD_EXTRAS (JSON).
CREATE TABLE ACTION (ID TEXT PRIMARY KEY, ITEM_ID TEXT, STATUS INTEGER, SOURCE TEXT,
  TYPE INTEGER, PARENT_ID TEXT, PREVIOUS_ID TEXT, SECURE INTEGER, TITLE TEXT, TEXT_FULL TEXT,
  EXTRAS TEXT, OLD_ITEM_ID INTEGER, OLD_PARENT_ID TEXT, OLD_PREVIOUS_ID TEXT, OLD_SECURE INTEGER,
  OLD_TITLE TEXT, OLD_TEXT_FULL TEXT, OLD_EXTRAS TEXT);

CREATE TABLE PARAM (ID TEXT PRIMARY KEY, VALUE TEXT);

-- GEN_BY marks a usable database (NotesDataStore.initDatabase); CLIENT_ID is the decimal
-- sequence of the action and note ids made on this device (SyncPreferences.getClientId).
INSERT INTO PARAM (ID, VALUE) VALUES ('GEN_BY', 'notes.sql');
INSERT INTO PARAM (ID, VALUE) VALUES ('CLIENT_ID', '0');

-- -2 is the hidden root: breadcrumb chains stop below it (SqliteNoteRepository.getNoteChain), and
-- its title is the breadcrumb of the three folders under it. Home (-1, cloud id ROOT, where notes
-- with an unknown parent go), Inbox (-3, share imports) and Bin (-4) are the three notes under -2
-- with a title and no source that StartupController's VALIDATING_INITIAL_LOCAL_DB counts.
INSERT INTO NOTE VALUES (-2, 0, 4294967296, 3, 0, 1262264400000, 1262264400000, 0, NULL, NULL, 'Notes', '');
INSERT INTO NOTE VALUES (-3, -2, 4294967296, 0, 0, 1262264400000, 1262264400000, 0, 'INBOX', NULL, 'Inbox', '');
INSERT INTO NOTE VALUES (-1, -2, 8589934592, 0, 0, 1262264400000, 1262264400000, 0, 'ROOT', NULL, 'Home', '');
INSERT INTO NOTE VALUES (-4, -2, 12884901888, 0, 0, 1262264400000, 1262264400000, 0, 'BIN', NULL, 'Bin', '');
INSERT INTO NOTE_TEXT VALUES (-2, '');
INSERT INTO NOTE_TEXT VALUES (-3, '');
INSERT INTO NOTE_TEXT VALUES (-1, '');
INSERT INTO NOTE_TEXT VALUES (-4, '');
INSERT INTO NOTE_FTS (DOCID, ALL_TEXT) VALUES (-2, 'Notes');
INSERT INTO NOTE_FTS (DOCID, ALL_TEXT) VALUES (-3, 'Inbox');
INSERT INTO NOTE_FTS (DOCID, ALL_TEXT) VALUES (-1, 'Home');
INSERT INTO NOTE_FTS (DOCID, ALL_TEXT) VALUES (-4, 'Bin');
