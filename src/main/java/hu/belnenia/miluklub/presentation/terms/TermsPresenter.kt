/*
 * Carries out the terms screen's actions off the main thread through executor: it accepts a
 * consent via the profile interactor and logs out via the auth interactor. When logout succeeds,
 * the main-thread event handler clears the forum-rules and popup-registration preference keys and
 * the stored profile data, then finishes the screen.
 */
package hu.belnenia.miluklub.presentation.terms

import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.miluklub.events.EventLogoutSuccess
import hu.belnenia.miluklub.interactor.auth.IAuthInteractor
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.stub.ConsentType

import org.koin.core.inject

class TermsPresenter : BasePresenter(), ITermsPresenter {

    private val authInteractor : IAuthInteractor by inject()
    private val profileInteractor : IProfileInteractor by inject()
    private val preferences: IPreferences by inject()


    override fun acceptConsent(consentType: ConsentType, isAfterPopupRegistration: Boolean) {
        executor.execute( {
            profileInteractor.acceptConsent(consentType, isAfterPopupRegistration, true)
        })
    }

    override fun logout() {
        executor.execute({ authInteractor.logout()})
    }

    /**
     * Cleanup runs only after a logout has succeeded, so a failed logout leaves the profile data
     * and keys in place.
     */
    override fun onEventMainThread(event: EventLogoutSuccess) {
        preferences.deleteKey("PREF_KEY_NEED_TO_SHOW_FORUM_RULES")
        preferences.deleteKey("PREF_KEY_POPUP_REGISTRATION_STARTED")
        profileInteractor.deleteProfileData()
        screen?.finish()
    }
}
