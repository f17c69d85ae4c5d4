package au.com.ds.app

import au.com.ds.oakleaf.model.Note
import au.com.ds.oakleaf.model.impl.NoteEntityImpl
import au.com.ds.ma.store.NotesDataStore
import com.github.salomonbrys.kodein.Kodein
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

internal object NewNoteProvider : (Kodein) -> Note {
    override fun invoke(scope: Kodein): Note {
        val container = scope.container
        // Resolve the store's binding type before looking it up
        val token = NewNoteStoreTypeToken()
        var type: Type = token.trueType
        if (type is ParameterizedType) {
            type = token.type
        } else if (type !is ParameterizedType && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        // Fetches note -1001; !! throws NullPointerException when absent.
        val note = NoteEntityImpl((container.nonNullProvider(Kodein.Bind(type, null)).invoke() as NotesDataStore).getNote(-1001)!!)
        // Unlike the other note providers, this one sets the description, on its own copy of the shared
        // folder note.
        note.setTitle("New note")
        return note
    }
}
