package au.com.ds.ma.h.action

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.support.v7.view.ContextThemeWrapper
import android.support.v7.widget.Toolbar
import au.com.ds.app.R

class AppToolbar(context: Context?) : Toolbar(ContextThemeWrapper(context, R.style.AppBaseTheme)) {

    init {
        // A null context throws NullPointerException here; one that is not an AppCompatActivity
        // fails at the cast below.
        setupToolbar(context!!)
    }

    private fun setupToolbar(context: Context?) : org.a.a.f<AppToolbar> {
        val toolbarView = org.a.a.f.a_5.a(this)
        val compatActivity = (context as AppCompatActivity)
        compatActivity.setSupportActionBar(toolbarView.b())
        // Action bar display options
        compatActivity.supportActionBar?.apply {
            c(true)
            b(true)
            d(true)
            a(false)
            e(true)
        }
        return toolbarView
    }

}
