/*
 * Presenter contract with one action that requests a password-recovery link for an email.
 */
package hu.belnenia.miluklub.presentation.socialloginfailed

import hu.belnenia.miluklub.presentation.base.IBasePresenter

interface ISocialLoginFailedPresenter : IBasePresenter {
    fun onGetLinkPressed(email: String)
}
