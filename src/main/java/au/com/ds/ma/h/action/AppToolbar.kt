/*
 * Builds a toolbar themed with AppBaseTheme and, when constructed, makes it the hosting activity's
 * support action bar with home/up and title shown and the logo hidden.
 */
package au.com.ds.ma.h.action

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.support.v7.view.ContextThemeWrapper
import android.support.v7.widget.Toolbar
import au.com.ds.app.R
import org.jetbrains.anko.AnkoContext

class AppToolbar(context: Context?) : Toolbar(ContextThemeWrapper(context, R.style.AppBaseTheme)) {

    init {
        // A null context fails here, and a context that is not an AppCompatActivity fails the cast
        // in setupToolbar.
        setupToolbar(context!!)
    }

    private fun setupToolbar(context: Context?) : AnkoContext<AppToolbar> {
        val toolbarView = AnkoContext.createDelegate(this)
        val compatActivity = (context as AppCompatActivity)
        compatActivity.setSupportActionBar(toolbarView.owner)
        // Action bar display options
        compatActivity.supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(true)
            setDisplayUseLogoEnabled(false)
            setHomeButtonEnabled(true)
        }
        return toolbarView
    }

}
