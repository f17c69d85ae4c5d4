package au.com.ds.ma.h.action

import android.app.Activity
import android.util.TypedValue
import android.view.View
import au.com.ds.app.R
import au.com.ds.ma.store.NotesDataStore
import au.com.ds.ma.ui.Dialogs
import au.com.ds.oakleaf.util.Callback
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.lazy
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.MaterialCommunityIcons
import com.joanzapata.iconify.fonts.MaterialIcons
import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * Builds the action dialog for the notes currently selected in this list.
 */
public class NoteListView : NoteListUi() {

    /**
     * Resolved from Kodein on first use. Only the COPY action reads it.
     */
    private val repo: NotesDataStore by kodein.lazy.instance()

    public inner class NoteActionSelector {

        private inner class ActionListBuilder {
            /**
             * Shows an alert listing the actions for the selection. noteCount only feeds the
             * plural wording. includeMoveCopy decides whether MOVE and COPY appear.
             */
            fun show(dialogs: Dialogs, includeMoveCopy: Boolean, noteCount: Int) {
                dialogs.activity.alert {
                    customView {
                        verticalLayout {
                            org.a.a.q.e(this, dip(10))
                            org.a.a.q.b(this, 0)
                            org.a.a.q.e(this, dip(20))
                            org.a.a.q.d(this, 0)
                            textView {
                                text = dialogs.selectedNotesTitle
                                textSize = 20f
                                org.a.a.q.d(this, dip(10))
                            }
                            val actions = arrayListOf<Dialogs.NoteSelectionActionItem>()

                            // Rows appear in the order they are added. SHARE, DELETE and CANCEL
                            // are always offered, while MOVE and COPY are offered only when
                            // includeMoveCopy is set.
                            if (includeMoveCopy) {
                                // noteCount is passed twice: once to pick the plural form and once
                                // to fill the format. With 3 notes, the form for 3 is chosen and
                                // filled with 3.
                                actions.add(Dialogs.NoteSelectionActionItem(Dialogs.NoteSelectionActionType.MOVE,
                                        "${dialogs.moveMessage} ${dialogs.resources.getQuantityString(R.plurals.notes_count_text, noteCount, noteCount)} ${dialogs.targetSuffix()}",
                                        MaterialCommunityIcons.mdi_content_duplicate))
                                actions.add(Dialogs.NoteSelectionActionItem(Dialogs.NoteSelectionActionType.COPY,
                                        "${dialogs.copyMessage} ${dialogs.resources.getQuantityString(R.plurals.notes_count_text, noteCount, noteCount)} ${dialogs.targetSuffix()}",
                                        MaterialCommunityIcons.mdi_content_copy))
                            }
                            actions.add(Dialogs.NoteSelectionActionItem(Dialogs.NoteSelectionActionType.SHARE,
                                    "${dialogs.resources.getString(R.string.share_msg)} ${dialogs.resources.getQuantityString(R.plurals.notes_count_text, noteCount, noteCount)}",
                                    MaterialIcons.md_share))
                            actions.add(Dialogs.NoteSelectionActionItem(Dialogs.NoteSelectionActionType.DELETE,
                                    "${dialogs.resources.getString(R.string.delete_msg)} ${dialogs.resources.getQuantityString(R.plurals.notes_count_text, noteCount, noteCount)}",
                                    MaterialIcons.md_delete))
                            actions.add(Dialogs.NoteSelectionActionItem(Dialogs.NoteSelectionActionType.CANCEL,
                                    dialogs.resources.getString(R.string.cancel_select_msg),
                                    MaterialIcons.md_clear))
                            // The action dialog is dismissed before any action runs, so DELETE's
                            // confirmation opens as a separate alert. The cast relies on every
                            // row's tag having been set to its item type.
                            val onActionClick: (View) -> Unit = {
                                dismiss()
                                when (it.tag as Dialogs.NoteSelectionActionType) {
                                    Dialogs.NoteSelectionActionType.COPY -> {
                                        // The target may be null, and its name is then passed on
                                        // as null.
                                        val target = adapterOf().e().c(adapterOf().e().b())
                                        // Here t() and r() are handed to saveHierarchy inside a
                                        // Runnable rather than called directly. MOVE, by contrast,
                                        // calls them right after a().
                                        noteImporterOf().saveHierarchy(repo.findMissingIds(
                                                parentNote.id, navigationHelperOf().c().toList()),
                                                parentNote.name, target?.name, Runnable {
                                            navigationHelperOf().t()
                                            navigationHelperOf().r()
                                        }
                                        )
                                    }
                                    // t() runs only from the Callback given to exportNotes.
                                    Dialogs.NoteSelectionActionType.SHARE -> noteExporterOf().exportNotes(
                                            navigationHelperOf().c().toList(), this@NoteListView.context as Activity, Callback<Int> { navigationHelperOf().t() })
                                    Dialogs.NoteSelectionActionType.MOVE -> {
                                        val target = adapterOf().e().c(adapterOf().e().b())
                                        actionHelperOf().a(navigationHelperOf().c(), parentNote.name, 0, target?.name)
                                        navigationHelperOf().t()
                                        navigationHelperOf().r()
                                    }
                                    Dialogs.NoteSelectionActionType.DELETE -> {
                                        // Notes are removed only on yes. Both buttons end with
                                        // t(), so the selection state is handled either way.
                                        dialogsOf().activity.alert(R.string.confirm_note_delete_message, R.string.msg_confirm) {
                                            yesButton {
                                                actionHelperOf().a(navigationHelperOf().c())
                                                navigationHelperOf().t()
                                            }
                                            noButton {
                                                navigationHelperOf().t()
                                            }
                                        }.show()
                                    }
                                    Dialogs.NoteSelectionActionType.CANCEL -> navigationHelperOf().t()
                                    else -> {}
                                }
                            }
                            // One clickable row per action. The tag carries the type that
                            // onActionClick switches on.
                            for (item in actions) {
                                textView {
                                    tag = item.type
                                    text = item.title
                                    textSize = 16f
                                    org.a.a.q.e(this, dip(10))
                                    org.a.a.q.a(this, dialogs.resolveDrawables().getDrawable())

                                    // tint the icon with the theme's text colour
                                    setCompoundDrawables(IconDrawable(
                                            ctx, item.icon
                                    )
                                            .color(dialogs.resolveAppThemeService().let { themeService ->
                                                val value = TypedValue()
                                                // Passing true follows attribute references, so
                                                // value.data holds the resolved text colour used to
                                                // tint the icon.
                                                themeService.getContext().theme.resolveAttribute(android.R.attr.textColor, value, true)
                                                value.data
                                            })
                                            .actionBarSize(), null, null, null)
                                    compoundDrawablePadding = dip(5)
                                    setOnClickListener(onActionClick)
                                }.lparams(width = matchParent, height = wrapContent) { bottomMargin = dip(10) }
                            }
                        }
                    }
                }.show()
            }
        }
    }
}
