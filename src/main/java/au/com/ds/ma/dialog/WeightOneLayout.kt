/*
 * Layout setter that gives a linear layout child a weight of 1.
 */
package au.com.ds.ma.dialog

import android.widget.LinearLayout

internal object WeightOneLayout : (LinearLayout.LayoutParams) -> Unit {
    override fun invoke(it: LinearLayout.LayoutParams) {
        it.weight = 1f
    }
}
