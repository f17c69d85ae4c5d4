package au.com.ds.ma.dialog

import android.graphics.Typeface
import android.view.Gravity
import au.com.ds.oakleaf.rest.policy.PolicyOptionType
import org.a.a.d_2
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

/**
 * Rows are monthly, annual, then a none row reporting null; prices arrive already formatted.
 */
internal class SubscriptionLayout(
    private val dialogs: Dialogs,
    private val onSelect: ((PolicyOptionType?) -> Unit),
    private val monthlyPrice: String,
    private val annualPrice: String
): (d_2) -> Unit {

    override fun invoke(builder: d_2) = builder.buildSubscriptionLayout()

    private fun d_2.buildSubscriptionLayout() {
        a {
            verticalLayout {
                // Ten dip of side padding only; top and bottom stay zero.
                setPadding(dip(10), 0, dip(10), 0)
                linearLayout {
                    horizontalPadding = dip(15)
                    background = dialogs.resolveDrawables().createListItemNormalBackground()
                    // The builder's a() is called before onSelect, the same order in every row.
                    onClick {
                        this@buildSubscriptionLayout.a()
                        onSelect(PolicyOptionType.sub_basic_1m)
                    }
                    textView {
                        text = dialogs.getMonthlySubTitle()
                        textSize = 18f
                        setTypeface(null, Typeface.BOLD)
                    }

                    // Filling the remaining width with right gravity pins the price to the row's
                    // right edge.
                    textView {
                        text = monthlyPrice
                        textSize = 15f
                        gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                    }.lparams {
                        width = matchParent
                        height = matchParent
                    }
                }
                // The divider spans full width and sits centred between the two priced rows.
                textView {
                    text = dialogs.getDividerTitle()
                    textSize = 18f
                    gravity = Gravity.CENTER
                }.lparams {
                    width = matchParent
                    height = matchParent
                }
                linearLayout {
                    horizontalPadding = dip(15)
                    background = dialogs.resolveDrawables().createListItemNormalBackground()
                    onClick {
                        this@buildSubscriptionLayout.a()
                        // sub_basic_12m pairs with annualPrice; keep each option beside its own
                        // price.
                        onSelect(PolicyOptionType.sub_basic_12m)
                    }
                    textView {
                        text = dialogs.getAnnualSubTitle()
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
                linearLayout {
                    horizontalPadding = dip(15)
                    background = dialogs.resolveDrawables().createListItemNormalBackground()
                    onClick {
                        this@buildSubscriptionLayout.a()
                        // null marks the no-subscription choice, so onSelect must accept it.
                        onSelect(null)
                    }
                    // Unlike the paid rows, no bold title and no price here.
                    textView {
                        text = dialogs.getNoSubTitle()
                        textSize = 18f
                    }
                }
            }
        }
    }

}
