package au.com.ds.app

import au.com.ds.oakleaf.model.Note
import au.com.ds.ma.store.NotesDataStore
import com.b.a.a.d
import com.b.a.a.e
import com.b.a.a.h
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

internal object NoteMinus1000Provider : (d) -> Note {
    override fun invoke(scope: d): Note {
        val container = scope.b()
        // Resolve the store's binding type before looking it up
        var type: Type = NoteMinus1000StoreTypeToken().a()
        if (type is ParameterizedType && h.a()) {
            type = e(type)
        } else if (type !is ParameterizedType && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        // Fetches note -1000 from the resolved store; a null result fails with
        // NullPointerException via !!.
        return (container.b(d.a_2(type, null)).a() as NotesDataStore).getNote(-1000)!!
    }
}
