/*
 * A function over RelativeLayout.LayoutParams that adds only the CENTER_VERTICAL rule, leaving the
 * other fields and rules of the params as they were.
 */
package au.com.ds.ma.h.action

import android.widget.RelativeLayout

/**
 * Centres a view vertically within its parent.
 */
object CenterVerticalLayout : (RelativeLayout.LayoutParams) -> Unit {
    override fun invoke(params: RelativeLayout.LayoutParams) = applyLayout(params)

    private fun applyLayout(params: RelativeLayout.LayoutParams) {
        params.addRule(RelativeLayout.CENTER_VERTICAL)
    }
}
