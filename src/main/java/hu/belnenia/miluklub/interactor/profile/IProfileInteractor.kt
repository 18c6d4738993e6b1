/*
 * Declares the profile contract: the cached profile and children, backend calls for profile,
 * children, consents and coupons, and local login and completeness checks.
 */
package hu.belnenia.miluklub.interactor.profile

import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.ConsentType
import hu.belnenia.miluklub.stub.ProfileModel

interface IProfileInteractor {

    // Profile
    var profile: ProfileModel?

    // Profile children
    var children: ArrayList<ChildModel>
    /**
     * Kept apart from the full children list so a caller can tell which children came from the
     * latest tracked add.
     */
    var recentlyAddedChildren: ArrayList<ChildModel>

    // API
    fun getProfile(
        showLoader: Boolean,
        isAfterPopupLogin: Boolean? = null
    )

    fun saveProfile(
        profile: ProfileModel,
        showLoader: Boolean
    )

    fun getChildren(
        showLoader: Boolean,
        isAfterPopupLogin: Boolean? = null
    )

    fun addChildren(
        children: ArrayList<ChildModel>,
        shouldTrackRecentlyAddedChildren: Boolean = false,
        showLoader: Boolean
    )

    fun getChild(
        childId: Long
    )

    fun editChild(
        child: ChildModel,
        itemPosition: Int
    )

    fun removeChild(
        childId: Long,
        itemPosition: Int
    )

    fun getPublicConsents(consentType: ConsentType, showLoader: Boolean)

    fun getUnreadConsent(
        showLoader: Boolean,
        isRegistration: Boolean,
        isAfterPopupRegistration: Boolean)

    fun acceptConsent(consentType: ConsentType, isAfterPopupRegistration: Boolean, showLoader: Boolean)


    // Profile
    fun isLoggedIn(): Boolean
    fun isProfileComplete(): Boolean
    fun getProfileId(): Long?
    fun deleteProfileData()

    fun getCoupons()
    fun getCouponById(couponId: Long)
}
