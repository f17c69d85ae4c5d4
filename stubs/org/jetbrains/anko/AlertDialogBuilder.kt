// Stand-in for Anko (org.jetbrains.anko), written for this project: AlertDialogBuilder builds and
// shows a real android.app.AlertDialog.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.ViewManager

/**
 * Every setter forwards to one AlertDialog.Builder, so settings must come before show(), which
 * creates and shows a dialog and keeps it; dismiss() and cancel() do nothing before show().
 * onCancel and onCancelled replace each other's listener, and the default negative action
 * dismisses the clicked dialog.
 */
class AlertDialogBuilder(val ctx: Context) {
    private val builder: AlertDialog.Builder = AlertDialog.Builder(ctx)
    private var dialog: AlertDialog? = null

    /** Only set; the dialog reads it when shown. */
    var isCancelable: Boolean = true
        set(value) {
            field = value
            builder.setCancelable(value)
        }

    fun dismiss() {
        dialog?.dismiss()
    }

    fun cancel() {
        dialog?.cancel()
    }

    fun show(): AlertDialogBuilder {
        dialog = builder.create()
        dialog!!.show()
        return this
    }

    fun title(title: CharSequence) {
        builder.setTitle(title)
    }

    fun title(resource: Int) {
        builder.setTitle(resource)
    }

    fun message(message: CharSequence) {
        builder.setMessage(message)
    }

    fun message(resource: Int) {
        builder.setMessage(resource)
    }

    /** The dialog's content: the one view [dsl] builds. */
    fun customView(dsl: ViewManager.() -> Unit) {
        val context = AnkoContextImpl(ctx, ctx)
        context.dsl()
        builder.setView(context.view)
    }

    fun onCancel(f: () -> Unit) {
        builder.setOnCancelListener { f() }
    }

    fun onCancelled(handler: (dialog: DialogInterface) -> Unit) {
        builder.setOnCancelListener { handler(it) }
    }

    fun neutralButton(textResource: Int, f: DialogInterface.() -> Unit) {
        builder.setNeutralButton(textResource) { dialog, _ -> dialog.f() }
    }

    fun positiveButton(textResource: Int, f: DialogInterface.() -> Unit) {
        builder.setPositiveButton(textResource) { dialog, _ -> dialog.f() }
    }

    fun negativeButton(textResource: Int, f: DialogInterface.() -> Unit = { dismiss() }) {
        builder.setNegativeButton(textResource) { dialog, _ -> dialog.f() }
    }

    fun okButton(f: DialogInterface.() -> Unit) = positiveButton(android.R.string.ok, f)

    @JvmOverloads
    fun cancelButton(f: DialogInterface.() -> Unit = { dismiss() }) = negativeButton(android.R.string.cancel, f)

    fun yesButton(f: DialogInterface.() -> Unit) = positiveButton(android.R.string.yes, f)

    fun noButton(f: DialogInterface.() -> Unit = { dismiss() }) = negativeButton(android.R.string.no, f)
}
