/*
 * Layout setter that stretches a linear layout's child across its width.
 */
package au.com.ds.ma.dialog

import android.widget.LinearLayout
import org.jetbrains.anko.matchParent

internal object FillWidthLayout : (LinearLayout.LayoutParams) -> Unit {
    override fun invoke(it: LinearLayout.LayoutParams) {
        it.width = matchParent
    }
}
