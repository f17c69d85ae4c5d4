/*
 * Layout setter for the OK button that gives it a weight of 1.
 */
package au.com.ds.ma.dialog

import android.widget.LinearLayout

internal object WeightOneOkButtonLayout : (LinearLayout.LayoutParams) -> Unit {
    override fun invoke(it: LinearLayout.LayoutParams) {
        it.weight = 1f
    }
}
