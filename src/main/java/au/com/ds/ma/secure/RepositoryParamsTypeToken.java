package au.com.ds.ma.secure;

import au.com.ds.ma.store.SyncPreferences;

import com.github.salomonbrys.kodein.TypeReference;

/**
 * the type argument SyncPreferences is the type RepositoryParamsResolver looks up; change it and
 * the resolved instance changes
 */
public final class RepositoryParamsTypeToken extends TypeReference<SyncPreferences> {
   RepositoryParamsTypeToken() {
   }
}
