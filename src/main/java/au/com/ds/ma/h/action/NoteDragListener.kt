package au.com.ds.ma.h.action

import android.view.HapticFeedbackConstants
import au.com.ds.oakleaf.model.Note
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import org.jetbrains.anko.AnkoContext

/**
 * Listens for note drag events to begin the selection.
 */
class NoteDragListener(private val host: AnkoContext<*>, private val listView: NoteListView) :
        RecyclerViewDragDropManager.OnItemDragEventListener {
    /**
     * {@inheritDoc}
     */
    override fun onItemDragFinished(fromPosition: Int, toPosition: Int, result: Boolean) {
        // The time since the last touch, in milliseconds.
        val dt = System.currentTimeMillis() - listView.lastTouchTime
        // A drop on the starting position after a short hold starts the selection
        if (fromPosition == toPosition && listView.noteAdapter.selectedNotes != listView.selection && dt > 500 && dt < 1000) {
            // Order matters: the mode is set and the id is added before beginSelection, so the
            // selection starts with this note in it.
            listView.noteAdapter.selectedNotes.setOffset(0)
            // The item at fromPosition must be a Note, or this cast throws
            // ClassCastException.
            listView.navigationHelper.selectedIds.add((listView.noteAdapter.selectedNotes.getEntry(fromPosition) as Note).noteId)
            listView.navigationHelper.beginSelection()
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun onItemDragStarted(itemPosition: Int) = host.view.run {
        // Starting a drag gives haptic feedback through the view from host.view.
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        Unit
    }

    /**
     * Moves and drag ends are ignored.
     */
    override fun onItemDragPositionChanged(fromPosition: Int, toPosition: Int) = Unit

    override fun onItemDragMoveDistanceUpdated(offsetX: Int, offsetY: Int) = Unit

}
