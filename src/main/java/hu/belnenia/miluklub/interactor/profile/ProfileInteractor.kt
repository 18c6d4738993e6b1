/*
 * Keeps the user's profile and children in memory and runs the backend calls for profile,
 * children, consents and coupons. Each call goes through backendService and reports its outcome by
 * posting to eventBus. A success posts an event, and a failure posts the caught
 * MobileAppException, so callers listen for events instead of reading return values. Successful
 * profile and child calls also update the cached fields, which the getters read for the login and
 * completeness checks. deleteProfileData resets that cache.
 */
package hu.belnenia.miluklub.interactor.profile

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.miluklub.events.EventAcceptConsentSuccess
import hu.belnenia.miluklub.events.EventAddChildrenSuccess
import hu.belnenia.miluklub.events.EventEditChildSuccess
import hu.belnenia.miluklub.events.EventEditProfileSuccess
import hu.belnenia.miluklub.events.EventGetChildSuccess
import hu.belnenia.miluklub.events.EventGetChildrenSuccess
import hu.belnenia.miluklub.events.EventGetCouponByIdSuccess
import hu.belnenia.miluklub.events.EventGetCouponsSuccess
import hu.belnenia.miluklub.events.EventGetProfileSuccess
import hu.belnenia.miluklub.events.EventGetPublicConsentsSuccess
import hu.belnenia.miluklub.events.EventGetUnreadConsentSuccess
import hu.belnenia.miluklub.events.EventRemoveChildSuccess
import hu.belnenia.miluklub.interactor.base.BaseInteractor
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.ConsentType
import hu.belnenia.miluklub.stub.ProfileModel

class ProfileInteractor : BaseInteractor(), IProfileInteractor {

    // Fields
    override var profile: ProfileModel? = null

    /**
     * Holds the very list object returned by the last getChildren call. addChildren, editChild and
     * removeChild then change it in place.
     */
    override var children: ArrayList<ChildModel> = ArrayList()
    override var recentlyAddedChildren: ArrayList<ChildModel> = ArrayList()

    // Profile
    override fun getProfile(
        showLoader: Boolean,
        isAfterPopupLogin: Boolean?
    ) {
        // Only MobileAppException is caught and reposted; any other exception propagates to the
        // caller.
        try {
            val response = backendService.getProfile(showLoader)
            // The profile is cached before the event is posted, so a listener already sees it
            // through isLoggedIn and getProfileId.
            profile = response
            eventBus.post(EventGetProfileSuccess(response))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    override fun saveProfile(profile: ProfileModel, showLoader: Boolean) {
        try {
            val isSuccessful = backendService.editProfile(profile, showLoader)

            // A false result posts nothing and keeps the old cached profile. On true, the argument
            // itself becomes the cached profile.
            if (isSuccessful) {
                this.profile = profile
                eventBus.post(EventEditProfileSuccess())
            }
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    // Profile children
    override fun getChildren(
        showLoader: Boolean,
        isAfterPopupLogin: Boolean?
    ) {
        try {
            val response = backendService.getChildren(showLoader)
            // Assignment keeps the same list object that goes into the event, so later in-place
            // changes to children also show in that event's list.
            children = response
            eventBus.post(EventGetChildrenSuccess(response))

        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    override fun addChildren(
        children: ArrayList<ChildModel>,
        shouldTrackRecentlyAddedChildren: Boolean,
        showLoader: Boolean
    ) {
        try {
            val response = backendService.addChildren(children, showLoader)
            // The server's returned children are appended, not the argument list. Nothing here
            // checks for ids already in the cache.
            this.children.addAll(response)

            // Without the flag, recentlyAddedChildren keeps whatever an earlier tracked call
            // stored.
            if (shouldTrackRecentlyAddedChildren)
                recentlyAddedChildren = response

            eventBus.post(EventAddChildrenSuccess(response))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    override fun getChild(childId: Long) {
        try {
            val response = backendService.getChild(childId)
            // The fetched child is only forwarded in the event; the cached children list is left
            // as is.
            eventBus.post(EventGetChildSuccess(response))

        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    override fun editChild(child: ChildModel, itemPosition: Int) {
        try {
            val isSuccessful = backendService.editChild(child)

            if (isSuccessful) {
                // Only name, gender and birthDate are copied onto the cached child with the same
                // id. If no cached child matches, the event is still posted.
                children.find { it.id == child.id }?.let {
                    it.name = child.name
                    it.gender = child.gender
                    it.birthDate = child.birthDate
                }

                // itemPosition plays no part in the lookup; it is only passed through in the
                // event.
                eventBus.post(EventEditChildSuccess(child, itemPosition))
            }
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    override fun removeChild(childId: Long, itemPosition: Int) {
        try {
            val isSuccessful = backendService.removeChild(childId)

            if (isSuccessful) {
                // Removes the first cached child with this id. With no match, the list stays
                // unchanged and the event still fires.
                children.find { it.id == childId }?.let {
                    children.remove(it)
                }

                eventBus.post(EventRemoveChildSuccess(itemPosition))
            }
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    // Profile getters
    override fun isLoggedIn(): Boolean {
        // A null profile and a profile without givenName both give false.
        return profile?.givenName != null
    }

    override fun isProfileComplete(): Boolean {
        // For example, a profile with a givenName but an empty children list gives false.
        return isLoggedIn() && children.isNotEmpty()
    }

    override fun getProfileId(): Long? {
        return profile?.id
    }


    // Consents
    override fun getPublicConsents(consentType: ConsentType, showLoader: Boolean) {
        try {
            val publicConsentList = backendService.getPublicConsents(consentType, showLoader)
            // An empty list posts nothing, so listeners get neither a success event nor an error.
            if (publicConsentList.size > 0) {
                eventBus.post(EventGetPublicConsentsSuccess(publicConsentList))
            }
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    override fun getUnreadConsent(showLoader: Boolean, isRegistration: Boolean, isAfterPopupRegistration: Boolean) {
        try {
            val unreadConsentList = backendService.getUnreadConsent(showLoader)
            // Only the last element is reported; with three unread consents, index 2 is posted. An
            // empty list posts a null consent, so listeners still get a reply.
            if (unreadConsentList.size > 0) {
                eventBus.post(
                    EventGetUnreadConsentSuccess(
                        unreadConsentList[unreadConsentList.size - 1],
                        isRegistration,
                        isAfterPopupRegistration
                    )
                )
            } else {
                eventBus.post(EventGetUnreadConsentSuccess(null, isRegistration, isAfterPopupRegistration))
            }
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    override fun acceptConsent(consentType: ConsentType, isAfterPopupRegistration: Boolean, showLoader: Boolean) {
        try {
            val accepted = backendService.acceptConsent(consentType, showLoader)
            if (accepted) {
                eventBus.post(EventAcceptConsentSuccess(isAfterPopupRegistration))
            }
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }


    override fun deleteProfileData() {
        profile = null

        // New lists are assigned instead of clearing the old ones, so list objects already carried
        // by earlier events keep their contents.
        children = ArrayList()
        recentlyAddedChildren = ArrayList()
    }

    override fun getCoupons() {
        try {
            val response = backendService.getCoupons()
            // An unsuccessful response posts nothing, and the body is passed on without a null
            // check.
            if(response.isSuccessful) {
                eventBus.post(EventGetCouponsSuccess(response.body()))
            }

        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    override fun getCouponById(couponId: Long) {
        try {
            val response = backendService.getCouponById(couponId)
            if(response.isSuccessful) {
                eventBus.post(EventGetCouponByIdSuccess(response.body()))
            }

        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }
}
