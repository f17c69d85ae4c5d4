/*
 * Layout setter that stretches the check box across its linear parent's full width.
 */
package au.com.ds.ma.dialog

import android.widget.LinearLayout
import org.jetbrains.anko.matchParent

internal object FillWidthCheckBoxLayout : (LinearLayout.LayoutParams) -> Unit {
    override fun invoke(it: LinearLayout.LayoutParams) {
        it.width = matchParent
    }
}
