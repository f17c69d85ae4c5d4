package au.com.ds.ma.sync;

import au.com.ds.ma.store.NotesDataStore;

import com.b.a.a.g;

/** Type token used to look up the data store binding. */
public final class DatabaseToken extends g<NotesDataStore> {
    /**
     * Package-private, so only this package builds the data store lookup token.
     */
    DatabaseToken() {}
}
