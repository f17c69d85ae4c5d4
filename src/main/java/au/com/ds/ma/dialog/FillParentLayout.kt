/*
 * Layout setter that makes a frame child fill its parent in both directions.
 */
package au.com.ds.ma.dialog

import android.widget.FrameLayout
import org.jetbrains.anko.matchParent

internal object FillParentLayout : (FrameLayout.LayoutParams) -> Unit {
    override fun invoke(it: FrameLayout.LayoutParams) {
        it.width = matchParent
        it.height = matchParent
    }
}
