// Stand-in for Anko's support-v4 helpers (org.jetbrains.anko.support.v4), written for this project:
// the view DSL function making a real ViewPager.
package org.jetbrains.anko.support.v4

import android.support.v4.view.ViewPager
import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.viewPager(init: ViewPager.() -> Unit): ViewPager =
    ankoView({ ctx -> ViewPager(ctx) }, 0, init)
