/*
 * Builds Dimensions from the status bar height and action bar height, both in pixels, read afresh
 * from the held activity's theme and resources on every invoke call.
 */
package au.com.ds.app

import android.app.Activity
import android.util.TypedValue
import com.github.salomonbrys.kodein.Kodein

internal class StatusBarMetricsFactory(val activity: MainActivity): Function1<Kodein, Dimensions> {
  val Activity.actionBarHeight : Int
    get() {
      val tv = TypedValue()
      // Resolves the theme's actionBarSize attribute, then turns its complex dimension value into
      // whole pixels using the display metrics.
      theme.resolveAttribute(
          android.R.attr.actionBarSize,
          tv,
          true
        )
      return TypedValue.complexToDimensionPixelSize(
          tv.data,
          resources.displayMetrics
        )
    }

  override fun invoke(p1: Kodein): Dimensions {
    val actionBarHeight = activity.actionBarHeight
    // Looks up the platform dimen by name; an id of 0 means no such resource was found.
    val id = activity.resources.getIdentifier(
      "status_bar_height",
      "dimen", "android")
    val statusBarHeight = activity.resources.getDimensionPixelSize(id)

    return Dimensions(statusBarHeight, actionBarHeight)
  }
}
