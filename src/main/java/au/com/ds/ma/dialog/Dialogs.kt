/*
 * Builds and shows the app's modal dialogs on an activity using Anko's alert DSL, and passes the
 * user's choice back through a callback. The dialogs cover confirmations, a database error, an
 * active subscription, a review reminder, a privacy and license viewer, a progress dialog and,
 * through PasswordDialogBuilder, a password dialog. Dependencies are looked up lazily from
 * ActivityBindings.client, and localized strings are loaded once, at construction, from the bound
 * activity's resources. Property initializers and the init block run in declaration order, so the
 * activity is resolved before the strings are read.
 */
package au.com.ds.ma.dialog

import android.app.Activity
import android.app.ProgressDialog
import android.content.res.Resources
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import au.com.ds.app.ActivityBindings
import au.com.ds.app.CoreParams
import au.com.ds.app.R
import au.com.ds.app.ThemeDrawables
import au.com.ds.ma.secure.SecurityController
import au.com.ds.ma.theme.ThemeManager
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.lazy
import com.joanzapata.iconify.Icon
import org.jetbrains.anko.alert
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.progressDialog
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.uiThread
import org.jetbrains.anko.verticalLayout

class Dialogs {
    private val logger = org.slf4j.LoggerFactory.getLogger(javaClass)

    /**
     * Although this is lazy, the initializer of hostActivity below reads it, so it is resolved
     * while the object is being constructed.
     */
    val activity: Activity by ActivityBindings.client.lazy.instance()
    private val coreParams: CoreParams by ActivityBindings.client.lazy.instance()
    val drawables: ThemeDrawables by ActivityBindings.client.lazy.instance()
    val appThemeService: ThemeManager by ActivityBindings.client.lazy.instance()

    /**
     * Every show and create method builds its dialog on this activity. Assigning a different
     * activity later does not change resources or the strings that were already loaded.
     */
    var hostActivity: Activity = activity
    /**
     * Captured once, when the object is created, and used by init and by the privacy dialog's
     * placeholder text.
     */
    var resources: Resources = activity.resources

    /**
     * All of these lateinit strings are assigned in init, so reading any of them after
     * construction does not throw.
     */
    lateinit var dlg_lock_confirm_text: String
    lateinit var msg_confirm: String

    lateinit var dlg_pwd_setup_text: String
    lateinit var dlg_pwd_unlock_text: String
    lateinit var dlg_pwd_setup_title: String
    lateinit var smenu_act_unlock: String
    lateinit var dlg_pwd_pwd: String
    lateinit var dlg_pwd_repeat: String
    lateinit var dlg_progress_unlock: String
    lateinit var dlg_progress_title: String

    lateinit var dlg_confirm_unprotect: String
    lateinit var dlg_confirm_protect: String
    lateinit var progress_message: String
    lateinit var msg_error: String
    lateinit var db_init_error: String

    lateinit var dlg_pwd_invalid: String

    lateinit var confirm_create_example_notes: String
    lateinit var dlg_mcsync_title: String
    lateinit var dlg_mcsync_msg: String
    lateinit var remind_review_title: String
    lateinit var remind_review_message: String

    lateinit var dlg_premium_start_title: String
    lateinit var dlg_premium_start_text: String
    lateinit var bin_clean_text: String

    lateinit var sett_security_unlock: String
    lateinit var premium_option_text: String

    lateinit var interval_for_5minute: String
    lateinit var interval_for_30minute: String
    lateinit var interval_for_3hour: String
    lateinit var interval_for_today: String

    lateinit var dlg_active_sub_txt: String
    lateinit var title_monthly_sub: String
    lateinit var msg_or: String
    lateinit var title_annual_sub: String
    lateinit var title_no_sub: String

    lateinit var msg_info: String

    lateinit var move_msg: String
    lateinit var msg_here: String
    lateinit var copy_msg: String
    lateinit var dlg_access_permissions_contacts: String

    lateinit var title_selected_notes: String

    /**
     * This block must stay below the resources property. If it were placed above, resources would
     * still be unset when init reads it.
     */
    init {
        with(resources) {
            dlg_lock_confirm_text = getString(R.string.dlg_lock_confirm_text)
            msg_confirm = getString(R.string.msg_confirm)

            dlg_pwd_setup_text = getString(R.string.dlg_pwd_setup_text)
            dlg_pwd_unlock_text = getString(R.string.dlg_pwd_unlock_text)
            dlg_pwd_setup_title = getString(R.string.dlg_pwd_setup_title)
            smenu_act_unlock = getString(R.string.smenu_act_unlock)
            dlg_pwd_pwd = getString(R.string.dlg_pwd_pwd)
            dlg_pwd_repeat = getString(R.string.dlg_pwd_repeat)
            dlg_progress_unlock = getString(R.string.dlg_progress_unlock)
            dlg_progress_title = getString(R.string.dlg_progress_title)

            dlg_confirm_unprotect = getString(R.string.dlg_confirm_unprotect)
            dlg_confirm_protect = getString(R.string.dlg_confirm_protect)
            progress_message = getString(R.string.progress_message)
            msg_error = getString(R.string.msg_error)
            db_init_error = getString(R.string.db_init_error)

            dlg_pwd_invalid = getString(R.string.dlg_pwd_invalid)

            confirm_create_example_notes = getString(R.string.confirm_create_example_notes)
            dlg_mcsync_title = getString(R.string.dlg_mcsync_title)
            dlg_mcsync_msg = getString(R.string.dlg_mcsync_msg)
            remind_review_title = getString(R.string.remind_review_title)
            remind_review_message = getString(R.string.remind_review_message)

            dlg_premium_start_title = getString(R.string.dlg_premium_start_title)
            dlg_premium_start_text = getString(R.string.dlg_premium_start_text)
            bin_clean_text = getString(R.string.bin_clean_text)

            sett_security_unlock = getString(R.string.sett_security_unlock)
            premium_option_text = getString(R.string.premium_option_text)

            // The first numeric argument picks the plural form and the second fills the format
            // placeholder. For example, 5 and 5 choose the plural text for five and insert 5 into
            // it.
            interval_for_5minute = getQuantityString(R.plurals.interval_for_minute, 5, 5)
            interval_for_30minute = getQuantityString(R.plurals.interval_for_minute, 30, 30)
            interval_for_3hour = getQuantityString(R.plurals.interval_for_hour, 3, 3)
            interval_for_today = getString(R.string.interval_for_today)

            dlg_active_sub_txt = getString(R.string.dlg_active_sub_txt)
            title_monthly_sub = getString(R.string.title_monthly_sub)
            msg_or = getString(R.string.msg_or)
            title_annual_sub = getString(R.string.title_annual_sub)
            title_no_sub = getString(R.string.title_no_sub)

            msg_info = getString(R.string.msg_info)

            move_msg = getString(R.string.move_msg)
            msg_here = getString(R.string.msg_here)
            copy_msg = getString(R.string.copy_msg)
            dlg_access_permissions_contacts = getString(R.string.dlg_access_permissions_contacts)

            title_selected_notes = getString(R.string.title_selected_notes)
        }
    }

    private val googleAuthorizedPath = "google/authorized?"

    fun showTimedConfirm(
        forceSetup: Boolean,
        duration: SecurityController.LockInterval,
        withRepeat: Boolean,
        onConfirm: (Boolean, String, SecurityController.LockInterval, Boolean) -> Unit
    ) {
        // Passes this instance, the caller's arguments and the four-value callback to
        // PasswordDialogBuilder, which builds the dialog's content.
        hostActivity.alert(PasswordDialogBuilder(this, forceSetup, duration, withRepeat, onConfirm)).show()
    }

    fun showLockConfirm(onConfirm: (Boolean) -> Unit) {
        // The message is empty because the custom view below supplies the body text under the
        // title.
        hostActivity.alert("", dlg_mcsync_title) {
            customView {
                textView {
                    // Renders HTML markup from the string resource as styled text.
                    text = Html.fromHtml(dlg_mcsync_msg)
                    gravity = Gravity.CENTER_HORIZONTAL
                    textSize = 18f
                    setLineSpacing(0f, 1.3f)
                    // The left and right padding set on the next lines override this zero.
                    horizontalPadding = 0
                    leftPadding = dip(15)
                    rightPadding = dip(15)
                }
                // These buttons are added to the enclosing alert even though they sit inside
                // customView. OK reports true and Cancel reports false.
                okButton { onConfirm(true) }
                cancelButton { onConfirm(false) }
            }
        }.show()
    }

    /**
     * The callback runs only from the two buttons. If the dialog is dismissed some other way,
     * onConfirm is never called.
     */
    fun showDbInitError(onConfirm: (Boolean) -> Unit) {
        hostActivity.alert(db_init_error, msg_error) {
            okButton { onConfirm(true) }
            cancelButton { onConfirm(false) }
        }.show()
    }

    fun showSubscriptionActive(subscriptionDetails: String) {
        // String.format inserts subscriptionDetails into the format placeholder of
        // dlg_active_sub_txt. The OK button only closes the dialog.
        hostActivity.alert(String.format(dlg_active_sub_txt, subscriptionDetails), dlg_premium_start_title) { okButton { } }.show()
    }

    fun showReviewReminder(onResult: (Boolean) -> Unit) {
        hostActivity.alert(remind_review_message, remind_review_title) {
            okButton { onResult(true) }
            cancelButton { onResult(false) }
        }.show()
    }

    /**
     * privacy chooses which asset is shown, and accept chooses between the Accept/Exit pair and a
     * single Close button.
     */
    fun showPrivacyDialog(accept: Boolean, privacy: Boolean, onResult: (Boolean) -> Unit) {
        // Declared outside the builder so that the doAsync block can reach views created inside
        // the DSL. Both are assigned while alert builds its custom view, which happens before
        // doAsync runs.
        var messageView: TextView? = null
        var progressView: ProgressBar? = null

        hostActivity.alert {
            customView {
                verticalLayout {
                    horizontalPadding = dip(10)
                    bottomPadding = 0
                    // Assigned a second time, so the 20 dp horizontal padding is the value that
                    // takes effect.
                    horizontalPadding = dip(20)
                    topPadding = 0

                    progressView = progressBar()
                    scrollView {
                        // Shows a connecting placeholder until the asset text replaces it.
                        messageView = textView(this@Dialogs.resources.getString(R.string.dlg_progress_connect)) { textSize = 18f }.lparams { width = matchParent }
                    }
                }
            }
            // Back and outside taps cannot close the dialog, so onResult is reached only through a
            // button.
            isCancelable = false
            // Opens a new dialog with privacy flipped, so the user can switch between the privacy
            // text and the license text. The same accept flag and callback are carried over.
            neutralButton(if (privacy) R.string.info_privacy else R.string.info_license) { showPrivacyDialog(accept, !privacy, onResult) }
            if (accept) {
                positiveButton(R.string.msg_accept) { onResult(true) }
                negativeButton(R.string.msg_exit) { onResult(false) }
            } else {
                // Without accept, closing the dialog still reports true.
                positiveButton(R.string.close_msg) { onResult(true) }
            }
        }.show()

        // Both the asset read and the view updates happen inside uiThread, so they run on the UI
        // thread. The background thread only schedules them.
        doAsync {
            uiThread {
                // For example, privacy = true loads privacy.html and privacy = false loads
                // license.html, then renders the result as HTML.
                messageView!!.text = Html.fromHtml(if (privacy) readAssetFromHtml("privacy") else readAssetFromHtml("license"))
                // Hides the spinner once the text is in place.
                progressView!!.visibility = View.GONE
            }
        }
    }

    /** Reads the HTML text of an asset, e.g. "privacy" from privacy.html. */
    private fun readAssetFromHtml(name: String): String =
        activity.assets.open("$name.html").use { it.readBytes().toString(Charsets.UTF_8) }

    /**
     * The dialog is shown before it is returned, so the caller only has to update it and dismiss
     * it.
     */
    fun createProgressDialog(indeterminate: Boolean): ProgressDialog =
        hostActivity.progressDialog(progress_message, dlg_progress_title).apply {
            if (indeterminate) {
                isIndeterminate = true
                // A null percent format hides the percentage label, which has no meaning while
                // progress is indeterminate.
                setProgressPercentFormat(null)
            }
            // A null number format hides the current/maximum counter for both modes.
            setProgressNumberFormat(null)
            show()
        }


    /**
     * Pairs an action type with the title and icon used to display it. Because it is a data class,
     * equality compares all three fields.
     */
    data class NoteSelectionActionItem(
        val type: ActionType,
        val title: String,
        val icon: Icon
    )

    /**
     * CANCEL and NONE sit alongside the note actions, so one value can describe any outcome of a
     * selection.
     */
    enum class ActionType {
        MOVE,
        COPY,
        SHARE,
        DELETE,
        CANCEL,
        NONE
    }
}
