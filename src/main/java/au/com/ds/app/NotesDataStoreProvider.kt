/*
 * Kodein provider that creates a new NotesDataStore on each call from
 * ActivityBindings.instance().registeredClient(). NotesDataStore is the type the note providers
 * look up.
 */
package au.com.ds.app

import au.com.ds.ma.store.NotesDataStore
import com.github.salomonbrys.kodein.Kodein

internal object NotesDataStoreProvider : (Kodein) -> NotesDataStore {
    override fun invoke(scope: Kodein): NotesDataStore {
        return NotesDataStore(ActivityBindings.instance().registeredClient())
    }
}
