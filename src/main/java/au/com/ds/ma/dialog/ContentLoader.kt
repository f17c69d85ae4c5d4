/*
 * Fetches the terms or the privacy text from its URL, then on the UI thread hides the progress bar
 * and shows the text.
 */
package au.com.ds.ma.dialog

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import java.net.URL
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class ContentLoader(val terms: Boolean, val progressBar: ProgressBar?, val messageView: TextView?)
    : (AnkoAsyncContext<Dialogs>) -> Unit {
    override fun invoke(it: AnkoAsyncContext<Dialogs>) {
        val text = URL(if (terms) LegalLinks.getTermsUrl() else LegalLinks.getPrivacyUrl()).readText()
        // readText blocks and runs in the async context, so the view changes are posted to the UI
        // thread; a null view throws here.
        it.uiThread {
            progressBar!!.visibility = View.GONE
            messageView!!.text = text
        }
    }
}
