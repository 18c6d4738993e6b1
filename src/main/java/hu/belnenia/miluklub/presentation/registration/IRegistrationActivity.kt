package hu.belnenia.miluklub.presentation.registration

import hu.belnenia.miluklub.enums.EnumAuthenticationError
import hu.belnenia.miluklub.presentation.base.IBaseScreen

/**
 * Screen contract for registration; the presenter drives it through these calls.
 */
interface IRegistrationActivity : IBaseScreen {
    /**
     * Called after a successful registration, before the screen navigates away.
     */
    fun logNewsletterSubscriptionForAnalytics()

    fun hideAllError()

    /**
     * Show error for the text fields
     * @param errorMessage The message of the error to be displayed.
     * @param authentication The type of the error.
     */
    fun showError(errorMessage: String, authentication: EnumAuthenticationError)

    fun consentAccepted()
}
