package au.com.ds.ma.dialog

import au.com.ds.app.R
import org.a.a.d_2

class RetryDialogAction(private val callback: ((retry: Boolean) -> Unit)): (d_2) -> Unit {

    override fun invoke(builder: d_2) = builder.buildDialog()

    private fun d_2.buildDialog() {
        // Only the b handler uses the retry label; it reports true, c reports false.
        this.b(R.string.msg_retry) { callback(true) }
        this.c { callback(false) }
    }

}
