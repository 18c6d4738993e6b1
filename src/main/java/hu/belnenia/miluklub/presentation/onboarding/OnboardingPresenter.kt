/*
 * Handles the three onboarding choices. Each logs a Firebase Analytics event tagged with category
 * Onboarding, then opens the login, registration or actual screen.
 */
package hu.belnenia.miluklub.presentation.onboarding

import com.google.firebase.analytics.ktx.ParametersBuilder
import hu.belnenia.miluklub.presentation.actual.ActualActivity
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.login.LoginActivity
import hu.belnenia.miluklub.presentation.registration.RegistrationActivity

class OnboardingPresenter: BasePresenter(), IOnboardingPresenter {
    override fun onAlreadyAMemberButtonClicked() {
        // Only the category parameter is set, so the event name alone tells the three choices
        // apart.
        val bundle = ParametersBuilder().apply {
            this.param("category", "Onboarding")
        }
        // The event is logged even when no screen is attached and the navigation below is skipped.
        firebaseAnalytics.logEvent("already_member", bundle.bundle)

        screen?.navigate(LoginActivity::class.java)
    }

    override fun onWantToBeAMemberButtonClicked() {
        val bundle = ParametersBuilder().apply {
            this.param("category", "Onboarding")
        }
        firebaseAnalytics.logEvent("become_member", bundle.bundle)
        
        screen?.navigate(RegistrationActivity::class.java)
    }

    override fun onWantToLookAroundFirstButtonClicked() {
        val bundle = ParametersBuilder().apply {
            this.param("category", "Onboarding")
        }
        firebaseAnalytics.logEvent("look_around", bundle.bundle)
        
        screen?.navigate(ActualActivity::class.java)
    }
}
