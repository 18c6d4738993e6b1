/*
 * Defines the operations the forgotten-password presenter calls on its screen: showing or clearing
 * a field-specific error, switching to step 2, and logging analytics.
 */
package hu.belnenia.miluklub.presentation.forgottenpassword

import hu.belnenia.miluklub.enums.EnumAuthenticationError
import hu.belnenia.miluklub.presentation.base.IBaseScreen

interface IForgottenPasswordActivity : IBaseScreen {
    fun showError(errorMessage: String, authentication: EnumAuthenticationError)
    fun hideError()

    /**
     * Shows step 2 of password recovery process
     */
    fun showStep2()

    fun logPasswordRecoveryForAnalytics()
}
