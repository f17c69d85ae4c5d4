/*
 * Builds the custom view of an alert dialog that either sets up a password, with a repeat field,
 * or asks for it to unlock, depending on setup. Texts come from dialogs, and the interval spinner
 * and security check box start from the interval and checked values passed in. Both password
 * fields run the same check that turns the OK button on. Either button passes the typed password,
 * the chosen interval, the check box state and whether OK was pressed to onConfirm, then dismisses
 * the dialog.
 */
package au.com.ds.ma.dialog

import android.text.Html
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import au.com.ds.ma.secure.SecurityController
import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.button
import org.jetbrains.anko.checkBox
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.padding
import org.jetbrains.anko.spinner
import org.jetbrains.anko.textChangedListener
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

internal class PasswordDialogBuilder(
        val dialogs: Dialogs,
        val setup: Boolean,
        val interval: SecurityController.LockInterval,
        val checked: Boolean,
        val onConfirm: (ok: Boolean, String, SecurityController.LockInterval, Boolean) -> Unit) : (AlertDialogBuilder) -> Unit {
    override fun invoke(builder: AlertDialogBuilder) {
        builder.customView {
            verticalLayout {
                padding = dip(20)
                bottomPadding = 0
                textView {
                    text = if (setup) dialogs.dlg_pwd_setup_title else dialogs.smenu_act_unlock
                    textSize = 20f
                    bottomPadding = dip(10)
                }

                // The body text is parsed as HTML, so markup in these strings is shown as
                // formatting rather than as literal tags.
                textView(Html.fromHtml(if (setup) dialogs.dlg_pwd_setup_text else dialogs.dlg_pwd_unlock_text))

                // The views are declared before they exist so the text listeners and click
                // handlers can refer to views created later in this block.
                var okButton: Button? = null
                var passwordInput: EditText? = null
                var passwordRepeatInput: EditText? = null

                passwordInput = editText {
                    hint = dialogs.dlg_pwd_pwd
                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    transformationMethod = PasswordTransformationMethod.getInstance()
                    textChangedListener {
                        afterTextChanged {
                            // OK needs at least six characters, since length must exceed 5; in
                            // setup both fields must also match. For example, "abcdef" typed in
                            // both enables OK, but "abcde" or a one-letter mismatch does not.
                            okButton?.isEnabled = (passwordInput?.text?.length ?: 0) > 5 && if (setup) {
                                passwordInput?.text.toString() == passwordRepeatInput?.text.toString()
                            } else {
                                true
                            }
                        }
                    }
                }.lparams {
                    width = matchParent
                    bottomMargin = dip(8)
                }

                // The repeat field exists only in setup mode; in unlock mode passwordRepeatInput
                // stays null and the check never reads it.
                if (setup) {
                    passwordRepeatInput = editText {
                        hint = dialogs.dlg_pwd_repeat
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        transformationMethod = PasswordTransformationMethod.getInstance()
                        textChangedListener {
                            afterTextChanged {
                                // This repeats the first field's check so OK also updates while
                                // the repeat is typed, since a match can be completed from either
                                // field.
                                okButton?.isEnabled = (passwordInput?.text?.length ?: 0) > 5 && if (setup) {
                                    passwordInput?.text.toString() == passwordRepeatInput?.text.toString()
                                } else {
                                    true
                                }
                            }
                        }
                    }.lparams {
                        width = matchParent
                        bottomMargin = dip(16)
                    }
                }

                val intervalSpinner = spinner {
                    // The labels must stay in LockInterval declaration order, because the spinner
                    // maps between position and enum by ordinal both here and in the click
                    // handlers.
                    adapter = object : ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
                            arrayOf(dialogs.interval_for_5minute, dialogs.interval_for_30minute,
                                    dialogs.interval_for_3hour, dialogs.interval_for_today)) {
                        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                            // The cast relies on simple_spinner_item having a TextView as its
                            // root.
                            val view = super.getDropDownView(position, convertView, parent) as TextView

                            // Set padding
                            view.padding = view.dip(5)
                            return view
                        }
                    }
                    // Position equals ordinal, so the stored interval is preselected; for example,
                    // the third constant selects the third label.
                    setSelection(interval.ordinal)
                }.lparams {
                    width = matchParent
                    bottomMargin = dip(8)
                }

                val securityCheckbox = checkBox {
                    text = dialogs.sett_security_unlock
                    isChecked = checked
                }.lparams(init = FillWidthCheckBoxLayout)

                linearLayout {
                    button {
                        text = resources.getString(android.R.string.no)
                        background = dialogs.drawables.createRippleDrawable()
                        onClick {
                            // Cancelling still passes the current field values, with ok false, so
                            // onConfirm must check ok before it uses them.
                            onConfirm.invoke(false,
                                    passwordInput?.text.toString(),
                                    SecurityController.LockInterval.values()[intervalSpinner.selectedItemPosition],
                                    securityCheckbox.isChecked)
                            builder.dismiss()
                        }
                    }.lparams(init = WeightOneLayout)

                    okButton = button {
                        text = resources.getString(android.R.string.yes)
                        background = dialogs.drawables.createRippleDrawable()
                        // OK starts disabled and is enabled only by the text listeners once the
                        // password check passes.
                        isEnabled = false
                        onClick {
                            onConfirm.invoke(true,
                                    passwordInput?.text.toString(),
                                    SecurityController.LockInterval.values()[intervalSpinner.selectedItemPosition],
                                    securityCheckbox.isChecked)
                            // Disabling it means a second tap before the dialog closes does not
                            // call onConfirm again.
                            isEnabled = false
                            builder.dismiss()
                        }
                    }.lparams(init = WeightOneOkButtonLayout)
                }.lparams(init = FillWidthLayout)
            }
        }
    }
}
