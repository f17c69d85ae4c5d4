package au.com.ds.ma.sync;

import au.com.ds.ma.store.NotesDataStore;

import com.github.salomonbrys.kodein.TypeReference;

/** Type token used to look up the data store binding. */
public final class NotesDataStoreToken extends TypeReference<NotesDataStore> {
    /**
     * Package-private, so only this package builds the data store lookup token.
     */
    NotesDataStoreToken() {}
}
