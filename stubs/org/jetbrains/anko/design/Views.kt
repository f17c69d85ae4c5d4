// Stand-in for Anko's design-library helpers (org.jetbrains.anko.design), written for this project:
// view DSL functions making the design library's real widgets.
package org.jetbrains.anko.design

import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.TabLayout
import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.coordinatorLayout(init: _CoordinatorLayout.() -> Unit): CoordinatorLayout =
    ankoView({ ctx -> _CoordinatorLayout(ctx) }, 0, init)

inline fun ViewManager.appBarLayout(init: _AppBarLayout.() -> Unit): AppBarLayout =
    ankoView({ ctx -> _AppBarLayout(ctx) }, 0, init)

inline fun ViewManager.tabLayout(init: TabLayout.() -> Unit): TabLayout =
    ankoView({ ctx -> TabLayout(ctx) }, 0, init)
