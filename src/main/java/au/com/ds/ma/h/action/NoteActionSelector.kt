/*
 * Builds the note action dialog and runs the chosen action on the notes selected in the list view.
 * invoke fills the dialog through ActionListBuilder and registers NoteActionRunner as the dialog's
 * cancel handler. Tapping a row stores that row's action in the shared action field and cancels
 * the dialog, so the runner then dispatches on it. Every action except NONE works through listView
 * and ends the selection in the navigation helper, either at once or from a callback.
 */
package au.com.ds.ma.h.action

import android.app.Activity
import au.com.ds.app.R
import au.com.ds.ma.dialog.Dialogs
import au.com.ds.oakleaf.util.Callback
import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.alert

/**
 * Renders a dialog to select a note action.
 */
class NoteActionSelector(private val dialogs: Dialogs, private val withSelected: Boolean, val count: Int, private val handler: NoteItemClickHandler) : (AlertDialogBuilder) -> Unit {
    /**
     * Read once at construction from the handler's adapter; every runner branch reaches the
     * navigation helper, the helpers and the adapter through it.
     */
    private val listView = handler.adapter.listView

    /** The action whose row was tapped; NONE when the dialog is cancelled without a pick. */
    var action = Dialogs.ActionType.NONE

    /**
     * {@inheritDoc}
     */
    override fun invoke(d: AlertDialogBuilder) {
        configureDialog(d)
    }

    /**
     * Configure the dialog before display.
     *
     * @param d The dialog instance
     */
    private fun configureDialog(d: AlertDialogBuilder) {
        // ActionListBuilder gets this selector so a tap can write action, and it gets the builder
        // d so it can cancel the dialog.
        d.actionList(ActionListBuilder(this, d))
        // The runner is bound to cancel rather than to a button, so it also fires when the dialog
        // is cancelled without a tap, with action still NONE.
        d.onCancel(NoteActionRunner())
    }

    /**
     * Runs the action for the selected notes.
     */
    private inner class NoteActionRunner : () -> Unit {
        override fun invoke() {
            when (action) {
                // CANCEL only leaves selection mode and changes no notes.
                Dialogs.ActionType.CANCEL -> listView.navigationHelper.endSelection()
                // DELETE asks again in a second alert. Nothing is removed unless the positive
                // button is pressed, and both buttons end the selection.
                Dialogs.ActionType.DELETE -> listView.dialogs.activity.alert(
                        R.string.confirm_note_delete_message, R.string.msg_confirm,
                        {
                            positiveButton(android.R.string.yes, {
                                listView.actionHelper.removeItems(listView.navigationHelper.selectedIds)
                                listView.navigationHelper.endSelection()
                            })
                            negativeButton(android.R.string.no,
                                    { listView.navigationHelper.endSelection() })
                        }).show()
                Dialogs.ActionType.MOVE -> {
                    // target is null when getItemRaw finds nothing, and then a null name is passed on.
                    val target = listView.noteAdapter.selectedNotes.getItemRaw(listView.noteAdapter.selectedNotes.offset)
                    listView.actionHelper.updateItems(listView.navigationHelper.selectedIds,
                            listView.parentNote.name, 0, target?.name)
                    listView.navigationHelper.endSelection()
                    // Selection ends and content is shown right after updateItems returns, unlike
                    // COPY, which waits for its callback.
                    listView.navigationHelper.showContent()
                }
                Dialogs.ActionType.COPY -> {
                    // As in MOVE, the target is the entry at the adapter's current offset and may
                    // be null.
                    val target = listView.noteAdapter.selectedNotes.getItemRaw(listView.noteAdapter.selectedNotes.offset)
                    // Only the ids that findMissingIds returns for the parent note and the
                    // selection are saved. The selection ends and the content is shown from the
                    // Runnable, once saveHierarchy invokes it.
                    listView.noteImporter.saveHierarchy(listView.repo.findMissingIds(listView.parentNote.noteId,
                            listView.navigationHelper.selectedIds.toList()), listView.parentNote.name,
                            target?.name, Runnable {
                        listView.navigationHelper.endSelection()
                        listView.navigationHelper.showContent()
                    })
                }
                // The selected ids are exported as a list, and context must be an Activity or the
                // cast throws ClassCastException. The Int passed to the callback is ignored, and
                // the callback ends the selection.
                Dialogs.ActionType.SHARE -> listView.noteExporter.exportNotes(listView.navigationHelper
                        .selectedIds.toList(), listView.context as Activity, object : Callback<Int> {
                    override fun call(o: Int) {
                        listView.navigationHelper.endSelection()
                    }
                })
                // This is reached on a cancel without a tap, or on a tap on the NONE row. Nothing
                // runs and the selection is kept.
                Dialogs.ActionType.NONE -> Unit
            }
        }
    }
}

/**
 * Builds the list of actions shown in the dialog.

 * @param handler The selector that owns the dialog
 */
class ActionListBuilder(private val handler: NoteActionSelector, private val d: AlertDialogBuilder) : (ActionList) -> Unit {
    /**
     * Fills the ActionList given by the dialog. The row set and styling depend on the selector's
     * count, itemFormat supplies each row's label, and onItemClick handles taps.
     */
    override fun invoke(list: ActionList): Unit = list.run {
        // A single selected note gets colour and padding resources plus a leading NONE row. Any
        // other count, for example 3, gets the five rows CANCEL, MOVE, COPY, DELETE and SHARE,
        // without those settings.
        if (handler.count == 1) {
            itemsColorRes = R.color.text_main
            itemsPaddingRes = R.dimen.margin_listitem_card
            items = arrayOf(Dialogs.ActionType.NONE, Dialogs.ActionType.CANCEL, Dialogs.ActionType.MOVE, Dialogs.ActionType.COPY, Dialogs.ActionType.DELETE, Dialogs.ActionType.SHARE)
        } else {
            items = arrayOf(Dialogs.ActionType.CANCEL, Dialogs.ActionType.MOVE, Dialogs.ActionType.COPY, Dialogs.ActionType.DELETE, Dialogs.ActionType.SHARE)
        }
        // Maps each row's action to the string resource shown for it. The cast holds because every
        // entry in items above is a Dialogs.ActionType.
        itemFormat = { action, index ->
            when (action as Dialogs.ActionType) {
                Dialogs.ActionType.CANCEL -> R.string.menu_cancel
                Dialogs.ActionType.MOVE -> R.string.menu_move
                Dialogs.ActionType.COPY -> R.string.menu_copy
                Dialogs.ActionType.SHARE -> R.string.menu_share
                Dialogs.ActionType.DELETE -> R.string.menu_delete
                Dialogs.ActionType.NONE -> 0
            }
        }
        // A tap records the row's action and cancels the dialog, whose cancel runs it.
        onItemClick = { action -> handler.action = action as Dialogs.ActionType; d.cancel() }
    }

}
