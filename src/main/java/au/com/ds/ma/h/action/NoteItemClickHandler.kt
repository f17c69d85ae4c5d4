package au.com.ds.ma.h.action

import android.view.View
import au.com.ds.ma.events.NoteListKind
import au.com.ds.ma.events.UpdateKind
import au.com.ds.oakleaf.model.Note
import org.jetbrains.anko.alert

/**
 * Receives the click event, and forwards to either a context action, or the navigation helper.
 */
class NoteItemClickHandler(val adapter: NoteListView.NoteAdapter) : (android.view.View) -> Unit {

    /**
     * {@inheritDoc}
     */
    override fun invoke(view: View) = handleClick(view)

    /**
     * Handles the item click, forwarding appropriately.
     *
     * @param view The view that was clicked
     */
    private fun handleClick(view: View) {
        // The match uses equals, so any view whose tag equals the selection object counts as the
        // selection view.
        when (view.tag) {
            adapter.listView.selection -> {
                val size = adapter.listView.navigationHelper.selectedIds.size
                when (size) {
                    // With nothing selected, no dialog is shown and the selection is simply ended.
                    0 -> adapter.listView.navigationHelper.endSelection()
                    else -> adapter.listView.dialogs.activity.alert(NoteActionSelector(adapter.listView.dialogs,
                            adapter.listView.dragEnabled, size, this)).show()
                }
            }
            else -> adapter.listView.navigationHelper.setActiveNote(view.tag as Note, UpdateKind.ACTIVE_NOTE, NoteListKind.NOTE_LIST)
        }
    }
}
