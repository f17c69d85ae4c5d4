package au.com.ds.ma.dialog

import au.com.ds.app.R
import org.jetbrains.anko.AlertDialogBuilder

class RetryDialogAction(private val callback: ((retry: Boolean) -> Unit)): (AlertDialogBuilder) -> Unit {

    override fun invoke(builder: AlertDialogBuilder) = builder.buildDialog()

    private fun AlertDialogBuilder.buildDialog() {
        // Only the positive button uses the retry label; it reports true, cancel reports false.
        this.positiveButton(R.string.msg_retry) { callback(true) }
        this.cancelButton { callback(false) }
    }

}
