package hu.belnenia.miluklub.presentation.base

import com.google.firebase.analytics.FirebaseAnalytics
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.miluklub.events.EventThirdPartyAuthorizationSuccess
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.ProfileModel

/**
 * What every presenter offers (implemented by BasePresenter): login and popup registration state,
 * the profile and its children, the add child/fetus popups and analytics.
 */
interface IBasePresenter : ICvPresenter {
    var firebaseAnalytics: FirebaseAnalytics

    fun handleLoginAfterPopupSuccess()

    fun sendChildChangeStatistics(children: ArrayList<ChildModel>)

    fun handleThirdPartyAuthorizationSuccess(event: EventThirdPartyAuthorizationSuccess)

    /** source: the analytics event that led to the registration (stored as its root event). */
    fun startPopupRegistrationFlow(refreshScreenAfterSuccess: Boolean = true, source: String? = null)

    fun endPopupRegistrationFlow(isAfterPopupRegistrationOverride: Boolean = true)

    fun isPopupRegistrationStarted(): Boolean

    fun shouldRefreshScreenAfterPopupRegistrationResult(): Boolean

    fun isProfileComplete(): Boolean

    fun isLoggedIn(): Boolean

    fun getProfileModel(): ProfileModel?

    fun getChildrenList(): ArrayList<ChildModel>

    fun hasBornChild(): Boolean

    fun hasMultipleBornChildren(): Boolean

    fun getBornChildren(isOrdered: Boolean): ArrayList<ChildModel>

    fun hasFetus(): Boolean

    fun getFetus(): ChildModel?

    fun showAddFetusPopup()

    fun showAddChildPopup(childId: Long? = null)

    fun hasNickname(): Boolean

    fun getScreenNameLabelForAnalytics(): String
}
