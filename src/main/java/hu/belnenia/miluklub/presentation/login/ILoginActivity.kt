package hu.belnenia.miluklub.presentation.login

import hu.belnenia.miluklub.enums.EnumAuthenticationError
import hu.belnenia.miluklub.presentation.base.IBaseScreen

/**
 * [ILoginActivity] for [LoginActivity].
 */
interface ILoginActivity : IBaseScreen {

    /**
     * Hide all error message.
     */
    fun hideAllError()

    /**
     * Show error message.
     *
     * @param errorMessage the message
     * @param authentication the authentication to update
     */
    fun showError(errorMessage: String, authentication: EnumAuthenticationError)
}
