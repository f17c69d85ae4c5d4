package au.com.ds.ma.dialog

import org.a.a.d_2

internal object EmptyDialogAction: (d_2) -> Unit {

    override fun invoke(builder: d_2) = builder.buildEmptyDialog()

    private fun d_2.buildEmptyDialog() {
        // Registers an empty handler through b, so choosing it runs nothing.
        this.b {  }
    }

}
