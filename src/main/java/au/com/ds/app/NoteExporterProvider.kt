package au.com.ds.app

import au.com.ds.ma.navigation.NoteExporter
import com.b.a.a.d

/**
 * Constructs a new NoteExporter per call from the injector's activity.
 */
internal object NoteExporterProvider : (d) -> NoteExporter {
    override fun invoke(scope: d): NoteExporter {
        return NoteExporter(Injector.instance().activity())
    }
}
