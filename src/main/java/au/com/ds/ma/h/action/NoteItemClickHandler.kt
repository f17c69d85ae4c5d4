package au.com.ds.ma.h.action

import android.view.View
import au.com.ds.ma.events.NoteListKind
import au.com.ds.oakleaf.model.Note
import org.a.a.s

/**
 * Receives the click event, and forwards to either a context action, or the navigation helper.
 */
class NoteItemClickHandler(val adapter: NoteListView.NoteAdapter) : (view: android.view.View) -> Unit {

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
                    else -> s.a(adapter.listView.dialogs.activity, NoteActionSelector(adapter.listView.dialogs,
                            adapter.listView.dragEnabled, size, this)).b()
                }
            }
            else -> adapter.listView.navigationHelper.setActiveNote(view.tag as Note, kind = NoteListKind.NOTE_LIST)
        }
    }
}
