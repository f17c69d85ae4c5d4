// Stand-in for Anko (org.jetbrains.anko), written for this project: alert builds an
// AlertDialogBuilder (shown by its show()); progressDialog makes and shows a ProgressDialog.
package org.jetbrains.anko

import android.app.ProgressDialog
import android.content.Context

/**
 * Build alert builders, and show a determinate horizontal progress dialog after its init block has
 * run, as Anko does.
 */
fun Context.alert(message: String, title: String? = null, init: (AlertDialogBuilder.() -> Unit)? = null) =
    AlertDialogBuilder(this).apply {
        if (title != null) title(title)
        message(message)
        if (init != null) init()
    }

fun Context.alert(message: Int, title: Int? = null, init: (AlertDialogBuilder.() -> Unit)? = null) =
    AlertDialogBuilder(this).apply {
        if (title != null) title(title)
        message(message)
        if (init != null) init()
    }

fun Context.alert(init: AlertDialogBuilder.() -> Unit): AlertDialogBuilder = AlertDialogBuilder(this).apply { init() }

fun Context.progressDialog(message: String? = null, title: String? = null, init: (ProgressDialog.() -> Unit)? = null) =
    ProgressDialog(this).apply {
        isIndeterminate = false
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        if (message != null) setMessage(message)
        if (title != null) setTitle(title)
        if (init != null) init()
        show()
    }
