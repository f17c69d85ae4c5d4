/*
 * Captures NoteExporter as a runtime-readable type for Kodein bindings and lookups.
 */
package au.com.ds.app

import au.com.ds.ma.navigation.NoteExporter
import com.github.salomonbrys.kodein.TypeReference

class NoteExporterTypeToken internal constructor(): TypeReference<NoteExporter>()
