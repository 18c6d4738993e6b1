/*
 * Declares the user actions the forgotten-password screen forwards to its presenter, plus
 * standalone email validation.
 */
package hu.belnenia.miluklub.presentation.forgottenpassword

import hu.belnenia.miluklub.presentation.base.IBasePresenter

interface IForgottenPasswordPresenter : IBasePresenter {
    fun onSendMeTheLinkClicked(email: String?)
    fun validateEmail(email: String?)
    fun onContinueToLoginClicked()
}
