// Stand-in for Anko (org.jetbrains.anko), written for this project: the view DSL. Each function
// makes a real Android view, runs its init block and adds it to the current parent.
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.view.ViewManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import org.jetbrains.anko.custom.ankoView

/**
 * Build views by name. Each function takes its view from a factory lambda and passes it, with the
 * init block, to ankoView, which adds it to the parent; every call passes theme 0. The
 * verticalLayout factory sets vertical orientation before init runs. Unlike Anko, progressBar is
 * the only widget here with a form that takes no arguments.
 */
object `$$Anko$Factories$Sdk15View` {
    val BUTTON = { ctx: Context -> Button(ctx) }
    val CHECK_BOX = { ctx: Context -> CheckBox(ctx) }
    val EDIT_TEXT = { ctx: Context -> EditText(ctx) }
    val IMAGE_BUTTON = { ctx: Context -> ImageButton(ctx) }
    val PROGRESS_BAR = { ctx: Context -> ProgressBar(ctx) }
    val SEEK_BAR = { ctx: Context -> SeekBar(ctx) }
    val SPINNER = { ctx: Context -> Spinner(ctx) }
    val TEXT_VIEW = { ctx: Context -> TextView(ctx) }
    val VIEW = { ctx: Context -> View(ctx) }
}

object `$$Anko$Factories$Sdk15ViewGroup` {
    val FRAME_LAYOUT = { ctx: Context -> _FrameLayout(ctx) }
    val LINEAR_LAYOUT = { ctx: Context -> _LinearLayout(ctx) }
    val RELATIVE_LAYOUT = { ctx: Context -> _RelativeLayout(ctx) }
    val SCROLL_VIEW = { ctx: Context -> _ScrollView(ctx) }
}

object `$$Anko$Factories$CustomViews` {
    val VERTICAL_LAYOUT_FACTORY = { ctx: Context ->
        val view = _LinearLayout(ctx)
        view.orientation = LinearLayout.VERTICAL
        view
    }
}

inline fun ViewManager.view(init: View.() -> Unit): View =
    ankoView(`$$Anko$Factories$Sdk15View`.VIEW, 0, init)

inline fun ViewManager.button(init: Button.() -> Unit): Button =
    ankoView(`$$Anko$Factories$Sdk15View`.BUTTON, 0, init)

inline fun ViewManager.checkBox(init: CheckBox.() -> Unit): CheckBox =
    ankoView(`$$Anko$Factories$Sdk15View`.CHECK_BOX, 0, init)

inline fun ViewManager.editText(init: EditText.() -> Unit): EditText =
    ankoView(`$$Anko$Factories$Sdk15View`.EDIT_TEXT, 0, init)

fun ViewManager.progressBar(): ProgressBar =
    ankoView(`$$Anko$Factories$Sdk15View`.PROGRESS_BAR, 0) {}

inline fun ViewManager.seekBar(init: SeekBar.() -> Unit): SeekBar =
    ankoView(`$$Anko$Factories$Sdk15View`.SEEK_BAR, 0, init)

inline fun ViewManager.spinner(init: Spinner.() -> Unit): Spinner =
    ankoView(`$$Anko$Factories$Sdk15View`.SPINNER, 0, init)

inline fun ViewManager.textView(init: TextView.() -> Unit): TextView =
    ankoView(`$$Anko$Factories$Sdk15View`.TEXT_VIEW, 0, init)

fun ViewManager.textView(text: CharSequence?): TextView =
    ankoView(`$$Anko$Factories$Sdk15View`.TEXT_VIEW, 0) { setText(text) }

inline fun ViewManager.textView(text: CharSequence?, init: TextView.() -> Unit): TextView =
    ankoView(`$$Anko$Factories$Sdk15View`.TEXT_VIEW, 0) {
        setText(text)
        init()
    }

inline fun ViewManager.textView(text: Int, init: TextView.() -> Unit): TextView =
    ankoView(`$$Anko$Factories$Sdk15View`.TEXT_VIEW, 0) {
        setText(text)
        init()
    }

inline fun ViewManager.frameLayout(init: _FrameLayout.() -> Unit): FrameLayout =
    ankoView(`$$Anko$Factories$Sdk15ViewGroup`.FRAME_LAYOUT, 0, init)

inline fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit): LinearLayout =
    ankoView(`$$Anko$Factories$Sdk15ViewGroup`.LINEAR_LAYOUT, 0, init)

inline fun ViewManager.relativeLayout(init: _RelativeLayout.() -> Unit): RelativeLayout =
    ankoView(`$$Anko$Factories$Sdk15ViewGroup`.RELATIVE_LAYOUT, 0, init)

/** A layout with no parent, built straight on a context. */
inline fun Context.relativeLayout(init: _RelativeLayout.() -> Unit): RelativeLayout =
    `$$Anko$Factories$Sdk15ViewGroup`.RELATIVE_LAYOUT(this).apply(init)

inline fun ViewManager.scrollView(init: _ScrollView.() -> Unit): ScrollView =
    ankoView(`$$Anko$Factories$Sdk15ViewGroup`.SCROLL_VIEW, 0, init)

inline fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit): LinearLayout =
    ankoView(`$$Anko$Factories$CustomViews`.VERTICAL_LAYOUT_FACTORY, 0, init)
