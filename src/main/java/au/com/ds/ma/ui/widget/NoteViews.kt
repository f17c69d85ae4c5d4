package au.com.ds.ma.ui.widget

import android.view.ViewManager
import au.com.ds.ma.h.view.SelectionEditText
import au.com.ds.ma.h.view.SelectionTextView
import org.jetbrains.anko.custom.ankoView

/** The view DSL's factory for the note's read-only text, whose selection the detail view follows. */
inline fun ViewManager.noteTextView(init: SelectionTextView.() -> Unit): SelectionTextView =
    ankoView({ SelectionTextView(it) }, 0, init)

/** The view DSL's factory for the note editor, whose selection the detail view follows. */
inline fun ViewManager.noteEditText(init: SelectionEditText.() -> Unit): SelectionEditText =
    ankoView({ SelectionEditText(it) }, 0, init)
