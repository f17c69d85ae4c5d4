package au.com.ds.app

import au.com.ds.ma.dialog.TrialOfferPresenter
import com.b.a.a.g

/**
 * Keeps TrialOfferPresenter recoverable by reflection despite type erasure.
 */
class TrialOfferPresenterTypeToken internal constructor() : g<TrialOfferPresenter>()
