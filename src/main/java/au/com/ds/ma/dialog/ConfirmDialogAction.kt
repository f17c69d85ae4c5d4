package au.com.ds.ma.dialog

import org.jetbrains.anko.AlertDialogBuilder

class ConfirmDialogAction(private val callback: ((retry: Boolean) -> Unit)): (AlertDialogBuilder) -> Unit {

    override fun invoke(builder: AlertDialogBuilder) = builder.buildConfirmDialog()

    private fun AlertDialogBuilder.buildConfirmDialog() {
        // OK reports true and cancel reports false to the same callback.
        this.okButton { callback(true) }
        this.cancelButton { callback(false) }
    }

}
