package au.com.ds.ma.dialog

import org.jetbrains.anko.AlertDialogBuilder

internal object ExitDialogAction: (AlertDialogBuilder) -> Unit {

    override fun invoke(builder: AlertDialogBuilder) = builder.buildExitDialog()

    private fun AlertDialogBuilder.buildExitDialog() {
        // Registers an empty handler through the OK button, so this choice runs no callback.
        this.okButton {  }
    }

}
