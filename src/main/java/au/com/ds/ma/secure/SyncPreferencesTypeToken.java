package au.com.ds.ma.secure;

import au.com.ds.ma.store.SyncPreferences;

import com.github.salomonbrys.kodein.TypeReference;

/**
 * the type argument SyncPreferences is the type SyncPreferencesLookup looks up; change it and
 * the resolved instance changes
 */
public final class SyncPreferencesTypeToken extends TypeReference<SyncPreferences> {
   SyncPreferencesTypeToken() {
   }
}
