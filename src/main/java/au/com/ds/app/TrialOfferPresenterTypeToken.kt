/*
 * Kodein TypeReference that captures TrialOfferPresenter for use as a binding type.
 */
package au.com.ds.app

import au.com.ds.ma.dialog.TrialOfferPresenter
import com.github.salomonbrys.kodein.TypeReference

class TrialOfferPresenterTypeToken internal constructor() : TypeReference<TrialOfferPresenter>()
