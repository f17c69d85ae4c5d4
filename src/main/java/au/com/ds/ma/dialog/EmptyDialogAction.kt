package au.com.ds.ma.dialog

import org.jetbrains.anko.AlertDialogBuilder

internal object EmptyDialogAction: (AlertDialogBuilder) -> Unit {

    override fun invoke(builder: AlertDialogBuilder) = builder.buildEmptyDialog()

    private fun AlertDialogBuilder.buildEmptyDialog() {
        // Registers an empty handler through the OK button, so choosing it runs nothing.
        this.okButton {  }
    }

}
