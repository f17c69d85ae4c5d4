package au.com.ds.ma.h.action

import android.view.View
import android.widget.RelativeLayout
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

/**
 * Lays a view out to the right of the view with id 1, aligned to the parent's right edge.
 */
class SideBySideLayout(private val anchor: _RelativeLayout) : (RelativeLayout.LayoutParams) -> Unit {
    override fun invoke(params: RelativeLayout.LayoutParams) = applyLayout(params)

    private fun applyLayout(params: RelativeLayout.LayoutParams) {
        // The view with id 1 must be a sibling in the same RelativeLayout for RIGHT_OF to take
        // effect.
        params.height = matchParent
        // anchor must be a View, or this cast throws ClassCastException.
        val context = (anchor as View).context
        params.leftMargin = context.dip(5)
        params.addRule(RelativeLayout.RIGHT_OF, 1)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
    }
}
