package au.com.ds.app

import au.com.ds.ma.store.NotesDataStore
import com.b.a.a.d

/**
 * A new NotesDataStore per call, built from the injector's current activity.
 */
internal object NotesDataStoreProvider : (d) -> NotesDataStore {
    override fun invoke(scope: d): NotesDataStore {
        return NotesDataStore(Injector.instance().activity())
    }
}
