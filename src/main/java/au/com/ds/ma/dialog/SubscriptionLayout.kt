/*
 * Fills an alert dialog with a custom view of three tappable rows: a monthly plan, an annual plan
 * and no subscription, with a centred "or" label between the first two. Dialogs supplies the
 * titles, the separator text and the row backgrounds, while the two price strings are shown as
 * given. A tap first dismisses the dialog through the builder, then passes sub_basic_1m,
 * sub_basic_12m or null to onSelect.
 */
package au.com.ds.ma.dialog

import android.graphics.Typeface
import android.view.Gravity
import au.com.ds.oakleaf.rest.policy.PolicyOptionType
import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

internal class SubscriptionLayout(
    private val dialogs: Dialogs,
    private val onSelect: ((PolicyOptionType?) -> Unit),
    private val monthlyPrice: String,
    private val annualPrice: String
): (AlertDialogBuilder) -> Unit {

    override fun invoke(builder: AlertDialogBuilder) = builder.buildSubscriptionLayout()

    private fun AlertDialogBuilder.buildSubscriptionLayout() {
        customView {
            verticalLayout {
                // Ten dip of padding on the left and right, none on top or bottom.
                setPadding(dip(10), 0, dip(10), 0)
                linearLayout {
                    horizontalPadding = dip(15)
                    // Each row gets its background from its own call to
                    // createListItemNormalBackground.
                    background = dialogs.drawables.createListItemNormalBackground()
                    // The builder's dismiss() is called before onSelect, the same order in every row.
                    onClick {
                        // The label makes the dialog builder the explicit receiver of dismiss,
                        // past the nested layout receivers.
                        this@buildSubscriptionLayout.dismiss()
                        onSelect(PolicyOptionType.sub_basic_1m)
                    }
                    textView {
                        text = dialogs.title_monthly_sub
                        textSize = 18f
                        setTypeface(null, Typeface.BOLD)
                    }

                    // By filling the rest of the row and right-aligning its text, the price sits
                    // at the row's right edge beside the bold title.
                    textView {
                        text = monthlyPrice
                        textSize = 15f
                        gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                    }.lparams {
                        width = matchParent
                        height = matchParent
                    }
                }
                // Full-width centred separator between the monthly and annual rows.
                textView {
                    text = dialogs.msg_or
                    textSize = 18f
                    gravity = Gravity.CENTER
                }.lparams {
                    width = matchParent
                    height = matchParent
                }
                linearLayout {
                    horizontalPadding = dip(15)
                    background = dialogs.drawables.createListItemNormalBackground()
                    onClick {
                        this@buildSubscriptionLayout.dismiss()
                        onSelect(PolicyOptionType.sub_basic_12m)
                    }
                    textView {
                        text = dialogs.title_annual_sub
                        textSize = 18f
                        setTypeface(null, Typeface.BOLD)
                    }

                    textView {
                        text = annualPrice
                        textSize = 15f
                        gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                    }.lparams {
                        width = matchParent
                        height = matchParent
                    }

                }
                // Unlike the plan rows, this row has no price and a regular-weight title, and
                // passes null to onSelect.
                linearLayout {
                    horizontalPadding = dip(15)
                    background = dialogs.drawables.createListItemNormalBackground()
                    onClick {
                        this@buildSubscriptionLayout.dismiss()
                        onSelect(null)
                    }
                    textView {
                        text = dialogs.title_no_sub
                        textSize = 18f
                    }
                }
            }
        }
    }

}
