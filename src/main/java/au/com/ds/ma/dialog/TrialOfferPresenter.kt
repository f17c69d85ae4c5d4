/*
 * Offers subscriptions to the user: a trial prompt, and a dialog listing monthly and annual prices
 * with purchase rows. showTrialOffer picks the path. Without a policy it asks for the accounts
 * permission, refreshes the policy and requests a trial if one is allowed. With a policy but no
 * BASIC access it offers the trial when one is AVAILABLE, and otherwise calls loadPrices.
 * loadPrices shows a progress dialog, loads the store catalog inside the checkSubscriptions
 * callback, and fills in the prices. It then builds the offer alert, whose purchase rows call
 * billingManager.purchase and pass successful purchases to verifyItem for a toast result. All
 * dependencies are resolved lazily from ActivityBindings.client, so they are only looked up on
 * first use.
 */
package au.com.ds.ma.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import au.com.ds.app.ActivityBindings
import au.com.ds.app.PermissionRequester
import au.com.ds.app.R
import au.com.ds.ma.device.PolicyManager
import au.com.ds.ma.device.Tier
import au.com.ds.ma.policy.bill.BillingManager
import au.com.ds.ma.policy.bill.CatalogItem
import au.com.ds.oakleaf.rest.policy.PolicyOptionType
import au.com.ds.oakleaf.rest.policy.PolicyTrialStatus
import au.com.ds.oakleaf.rest.policy.events.SubscriptionProductInfo
import au.com.ds.oakleaf.rest.policy.events.SubscriptionProductInfoKt.getProductInfo
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.lazy
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.onClick
import org.jetbrains.anko.padding
import org.jetbrains.anko.progressDialog
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.textView
import org.jetbrains.anko.toast
import org.jetbrains.anko.verticalLayout

class TrialOfferPresenter {

    /**
     * Used as the thread target for runOnUiThread, and cast to Activity when a purchase starts, so
     * the bound Context must be an Activity for purchases to work.
     */
    private val context: Context by ActivityBindings.client.lazy.instance()

    private val policyService: PolicyManager by ActivityBindings.client.lazy.instance()

    private val dialogs: Dialogs by ActivityBindings.client.lazy.instance()

    private val billingManager: BillingManager by ActivityBindings.client.lazy.instance()

    private val permissionRequester: PermissionRequester by ActivityBindings.client.lazy.instance()

    /**
     * The only options priced in loadPrices, and each writes its own price variable, so the order
     * of the array does not matter.
     */
    private val subscriptionOptions = arrayOf(PolicyOptionType.sub_basic_1m, PolicyOptionType.sub_basic_12m)

    fun loadPrices() {

        // indeterminate progress dialog shown while the subscriptions are checked
        val pdialog = with(dialogs) {
            hostActivity.progressDialog(progress_message, dlg_progress_title)
        }
        // Null formats hide the percentage and count text that ProgressDialog would otherwise
        // draw, which mean nothing for an indeterminate wait.
        pdialog.setIndeterminate(true)
        pdialog.setProgressPercentFormat(null)
        pdialog.setProgressNumberFormat(null)
        pdialog.show()

        // Everything after this point runs inside the checkSubscriptions callback, so prices are
        // read only after subscriptions have been checked. The progress dialog stays up until the
        // callback posts its dismissal.
        policyService.checkSubscriptions() call@ {

            // An empty price is kept when the catalog does not load or has no entry for a product,
            // so that row shows no price text but can still be tapped.
            var price1m = ""
            var price12m = ""
            // loadCatalog returns an Optional-style result. When it is absent, the loop is skipped
            // and both prices stay empty.
            val result = billingManager.loadCatalog(policyService.products)
            if (result.isPresent) {
                val catalog = result.get()

                for (option in subscriptionOptions) {

                    val product: SubscriptionProductInfo?
                    product =  getProductInfo(option, policyService.products)
                    if (product != null) {

                        // Prices are looked up by the raw store product id, not the option. For
                        // example, if the store returns a price for the monthly product but not
                        // the annual one, only price1m is set and the annual row shows a blank
                        // price.
                        val details = catalog.priceOf(product.rawProductId)
                        if (details != null) {
                            if (product.policyOption == PolicyOptionType.sub_basic_1m) {
                                price1m = details.price
                            } else if (product.policyOption == PolicyOptionType.sub_basic_12m) {
                                price12m = details.price
                            }
                        }

                    }
                }
            }

            // Dismissing the progress dialog and building the alert are posted to the main thread,
            // whatever thread the callback runs on.
            context.runOnUiThread {
                pdialog.dismiss()
                with(dialogs) {
                    hostActivity.alert(
                            dlg_premium_start_text,
                            dlg_premium_start_title
                    ) {

                        customView {
                            verticalLayout {
                                padding = dip(10)
                                // Resource id 0 clears any background, so only the row backgrounds
                                // below are drawn.
                                backgroundResource = 0

                                linearLayout {
                                    padding = dip(15)
                                    background = drawables.createListItemNormalBackground()
                                    onClick {
                                        // The offer dialog is closed before the billing flow
                                        // starts, so it is not left behind the store UI.
                                        dismiss()

                                        // purchase the monthly subscription and verify the result
                                        PolicyOptionType.sub_basic_1m?.let { option ->
                                            val productInfo = getProductInfo(option, policyService.products)
                                            if (productInfo != null) {
                                                // The purchase uses the policy's deviceId, and the
                                                // callback verifies only when the result is non-null
                                                // and successful. A cancelled or failed purchase
                                                // produces no message here.
                                                billingManager.purchase(
                                                        productInfo.rawProductId,
                                                        policyService.policy.deviceId,
                                                        this@TrialOfferPresenter.context as Activity) { result, purchaseInfo ->
                                                    if (result != null && result.isSuccess) {
                                                        verifyItem(purchaseInfo)
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    textView {
                                        text = title_monthly_sub
                                        textSize = 18f
                                        setTypeface(null, Typeface.BOLD)
                                    }

                                    textView {
                                        text = price1m
                                        textSize = 15f
                                        gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                                    }.lparams {
                                        // In this horizontal row the title keeps its natural
                                        // width, and the weighted price takes the rest of the
                                        // width, with its text pushed to the right edge.
                                        weight = 3f
                                    }
                                }

                                textView {
                                    text = msg_or
                                    textSize = 18f
                                    gravity = Gravity.CENTER

                                }.lparams {
                                    weight = 5f
                                }

                                linearLayout {
                                    padding = dip(15)
                                    background = drawables.createListItemNormalBackground()
                                    onClick {
                                        // Same flow as the monthly row, but for the sub_basic_12m
                                        // product.
                                        dismiss()

                                        // purchase the annual subscription and verify the result
                                        PolicyOptionType.sub_basic_12m?.let { option ->
                                            val productInfo = getProductInfo(option, policyService.products)
                                            if (productInfo != null) {
                                                billingManager.purchase(
                                                        productInfo.rawProductId,
                                                        policyService.policy.deviceId,
                                                        this@TrialOfferPresenter.context as Activity) { result, purchaseInfo ->
                                                    if (result != null && result.isSuccess) {
                                                        verifyItem(purchaseInfo)
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    textView {
                                        text = title_annual_sub
                                        textSize = 18f
                                        setTypeface(null, Typeface.BOLD)
                                    }

                                    textView {
                                        text = price12m
                                        textSize = 15f
                                        gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                                    }.lparams {
                                        weight = 3f
                                    }
                                }

                                // The decline row only closes the dialog and starts no purchase.
                                linearLayout {
                                    padding = dip(15)
                                    background = drawables.createListItemNormalBackground()
                                    onClick {
                                        dismiss()
                                    }
                                    textView {
                                        text = title_no_sub
                                        textSize = 18f
                                    }
                                }
                            }
                        }
                    }.show()
                }
            }
        }
    }

    fun showTrialOffer(force: Boolean) {
        // Users without a policy take the else branch: they are asked for permission and refresh
        // before any trial request.
        if (policyService.hasPolicy()) {
            // Users who already have BASIC access get no dialog at all.
            if (!policyService.hasAccess(Tier.BASIC)) {

                // The trial prompt is shown only while a trial is AVAILABLE. Any other status goes
                // straight to the paid options in loadPrices.
                if (policyService.trialStatus == PolicyTrialStatus.AVAILABLE) {
                    with(dialogs) {
                        hostActivity.alert(
                                resources.getString(R.string.trial_offer_msg),
                                msg_info
                        ) {
                            // start trial request
                            okButton {
                                // The trial is requested only when the user confirms. Cancel does
                                // nothing further.
                                policyService.requestTrial()
                            }
                            cancelButton()
                        }.show()
                    }
                } else {
                    loadPrices()
                }
            }
        }
        else {
            with(dialogs) {
                hostActivity.alert(
                        resources.getString(R.string.trial_offer_msg),
                        msg_info
                ) {
                    okButton {

                        // make sure we have permission.
                        permissionRequester.requestAccountsPermission() call@ {
                            if (it) {
                                // Access and trial status are checked again after the refresh,
                                // because the refreshed policy may already grant BASIC or no
                                // longer allow a trial.
                                policyService.refreshPolicy {
                                    if (!policyService.hasAccess(Tier.BASIC) && policyService.trialStatus == PolicyTrialStatus.AVAILABLE) {
                                        policyService.requestTrial()
                                    }
                                }
                            } else {
                                with(dialogs) {
                                    // EmptyDialogAction is passed as the dialog's action, so this
                                    // alert only informs the user.
                                    hostActivity.alert(
                                            resources.getString(R.string.account_perm_request_rejected),
                                            msg_info, EmptyDialogAction
                                    ).show()
                                }
                            }
                        }
                    }
                    cancelButton()
                }.show()
            }
        }
    }

    /**
     * Reports the outcome of a purchase as a toast once the server check finishes. Success
     * requires both a successful call and a true result.
     */
    private fun verifyItem(item: CatalogItem) {

        policyService.verifyPurchase(item.productId, item.token) { verificationResult ->

            if (verificationResult.isSuccess) {

                val verified = verificationResult.result
                if (verified) {
                    context.runOnUiThread { toast(R.string.success_msg) }
                    // Returning here prevents the error toast below from also showing after a
                    // verified purchase.
                    return@verifyPurchase
                }
            }
            // Reached when the call fails or the purchase is not verified, so both cases show the
            // same error message.
            context.runOnUiThread { toast(R.string.msg_error_purchase) }
        }
    }
}
