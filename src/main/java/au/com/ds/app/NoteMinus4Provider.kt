package au.com.ds.app

import au.com.ds.oakleaf.model.Note
import au.com.ds.ma.store.NotesDataStore
import com.b.a.a.d
import com.b.a.a.e
import com.b.a.a.h
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

internal object NoteMinus4Provider : (d) -> Note {
    override fun invoke(scope: d): Note {
        val container = scope.b()
        // Resolve the store's binding type before looking it up
        var type: Type = NoteMinus4StoreTypeToken().a()
        if (type is ParameterizedType && h.a()) {
            type = e(type)
        } else if (type !is ParameterizedType && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        // Returns note -4 from the store; !! throws NullPointerException if the store returns
        // null.
        return (container.b(d.a_2(type, null)).a() as NotesDataStore).getNote(-4)!!
    }
}
