/*
 * Kodein provider that creates a new NoteExporter on each call from
 * ActivityBindings.instance().registeredClient(), ignoring its scope.
 */
package au.com.ds.app

import au.com.ds.ma.navigation.NoteExporter
import com.github.salomonbrys.kodein.Kodein

internal object NoteExporterProvider : (Kodein) -> NoteExporter {
    override fun invoke(scope: Kodein): NoteExporter {
        return NoteExporter(ActivityBindings.instance().registeredClient())
    }
}
