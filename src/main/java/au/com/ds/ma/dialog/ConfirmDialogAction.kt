package au.com.ds.ma.dialog

import org.a.a.d_2

class ConfirmDialogAction(private val callback: ((retry: Boolean) -> Unit)): (d_2) -> Unit {

    override fun invoke(builder: d_2) = builder.buildConfirmDialog()

    private fun d_2.buildConfirmDialog() {
        // b reports true and c reports false to the same callback.
        this.b { callback(true) }
        this.c { callback(false) }
    }

}
