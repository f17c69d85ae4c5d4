package au.com.ds.ma.secure;

import au.com.ds.ma.sync.SyncManager;

import com.github.salomonbrys.kodein.TypeReference;

/**
 * the type argument SyncManager is the type SyncManagerLookup looks up; change it and
 * the resolved instance changes
 */
public final class SyncManagerTypeToken extends TypeReference<SyncManager> {
   SyncManagerTypeToken() {
   }
}
