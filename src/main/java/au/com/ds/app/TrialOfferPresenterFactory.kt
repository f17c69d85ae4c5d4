/*
 * Creates a fresh TrialOfferPresenter on each invoke call, ignoring the Kodein container passed
 * in.
 */
package au.com.ds.app

import au.com.ds.ma.dialog.TrialOfferPresenter
import com.github.salomonbrys.kodein.Kodein

internal object TrialOfferPresenterFactory : Function1<Kodein, TrialOfferPresenter>  {
  override fun invoke(p1: Kodein): TrialOfferPresenter {
    return TrialOfferPresenter()
  }
}
