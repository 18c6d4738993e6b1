/*
 * Declares the auth presenter's actions: provider button clicks, Google token authorization and
 * the Facebook flow flag.
 */
package hu.belnenia.miluklub.presentation.auth

import hu.belnenia.miluklub.presentation.base.IBasePresenter

interface IAuthPresenter : IBasePresenter {

    var isFacebookRegistrationFlowStarted: Boolean

    fun onFacebookAuthButtonClicked()

    fun onGoogleAuthButtonClicked()

    fun onAppleAuthButtonClicked()

    fun authorizeWithGoogle(token: String)

}
