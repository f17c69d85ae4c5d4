package au.com.ds.oakleaf.model

/** Stores parsed notes' actions into the repository; with record false they are not logged. */
class NoteImporter(private val repo: NoteRepository) {
    fun importNotes(actions: List<ActionItem>, record: Boolean): Int = ActionApplier(repo).storeItems(actions, !record)
}
