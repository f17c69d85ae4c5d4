/*
 * Provides a note by looking up the untagged NotesDataStore binding in the scope's container and
 * returning the result of getNote(-4). The type key comes from BinNoteStoreTypeToken.
 */
package au.com.ds.app

import au.com.ds.oakleaf.model.Note
import au.com.ds.ma.store.NotesDataStore
import com.github.salomonbrys.kodein.Kodein
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

internal object BinNoteProvider : (Kodein) -> Note {
    override fun invoke(scope: Kodein): Note {
        val container = scope.container
        // Resolve the store's binding type before looking it up
        val token = BinNoteStoreTypeToken()
        var type: Type = token.trueType
        if (type is ParameterizedType) {
            type = token.type
        } else if (type !is ParameterizedType && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        // The cast fails if the binding holds some other type, and !! throws NullPointerException
        // when getNote returns null.
        return (container.nonNullProvider(Kodein.Bind(type, null)).invoke() as NotesDataStore).getNote(-4)!!
    }
}
