package au.com.ds.ma.dialog

import org.a.a.d_2

internal object ExitDialogAction: (d_2) -> Unit {

    override fun invoke(builder: d_2) = builder.buildExitDialog()

    private fun d_2.buildExitDialog() {
        // Registers an empty handler through b, so this choice runs no callback.
        this.b {  }
    }

}
