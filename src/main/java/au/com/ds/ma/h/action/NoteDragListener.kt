package au.com.ds.ma.h.action

import au.com.ds.oakleaf.model.Note
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import org.a.a.f

/**
 * Listens for note drag events to begin the selection.
 */
class NoteDragListener(private val host: f, private val listView: NoteListView) :
        RecyclerViewDragDropManager.OnItemDragEventListener {
    /**
     * {@inheritDoc}
     */
    override fun a(fromPosition: Int, toPosition: Int, result: Boolean) {
        // The time since the last touch, in milliseconds.
        val dt = System.currentTimeMillis() - listView.lastTouchTime
        // A drop on the starting position after a short hold starts the selection
        if (fromPosition == toPosition && listView.adapter.selectedNotes != listView.selection && dt > 500 && dt < 1000) {
            // Order matters: the mode is set and the id is added before beginSelection, so the
            // selection starts with this note in it.
            listView.adapter.selectedNotes.setMode(0)
            // The item at fromPosition must be a Note, or this cast throws
            // ClassCastException.
            listView.navigationHelper.selectedIds.add((listView.adapter.selectedNotes.get(fromPosition) as Note).id)
            listView.navigationHelper.beginSelection()
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun a(itemPosition: Int) = host.c().run {
        // Starting a drag gives haptic feedback through the view from host.c().
        performHapticFeedback(0)
        Unit
    }

    /**
     * Moves and drag ends are ignored.
     */
    override fun a(fromPosition: Int, toPosition: Int) = Unit

    override fun b(itemPosition: Int, result: Int) = Unit

}
