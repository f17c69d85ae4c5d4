package au.com.ds.app

import au.com.ds.ma.dialog.TrialOfferPresenter
import com.b.a.a.d

/**
 * Returns a new TrialOfferPresenter per call; the argument is not read.
 */
internal object HandlerFactory : Function1<d, TrialOfferPresenter>  {
  override fun invoke(p1: d): TrialOfferPresenter {
    return TrialOfferPresenter()
  }
}
