package au.com.ds.ma.sync;

import au.com.ds.ma.store.SyncPreferences;

import com.github.salomonbrys.kodein.TypeReference;

/** Type token used to look up the sync preferences binding. */
public final class SyncPreferencesToken extends TypeReference<SyncPreferences> {
    /**
     * Package-private, so only this package builds the sync preferences lookup token.
     */
    SyncPreferencesToken() {}
}
