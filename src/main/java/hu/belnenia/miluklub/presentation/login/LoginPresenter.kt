/*
 * Presenter for the login screen: it passes credential checks and login requests to the auth
 * interactor and turns exceptions delivered on the main thread into screen feedback. Field
 * validation errors are shown against the email or password field. An unverified user is sent to
 * PIN entry, and an invalid third-party user goes to the social-login-failed screen. Any other
 * exception is shown as a message and also passed on to the base presenter. Third-party
 * authorization success events are forwarded to the base handler.
 */
package hu.belnenia.miluklub.presentation.login

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.EnumAuthenticationError
import hu.belnenia.miluklub.events.EventThirdPartyAuthorizationSuccess
import hu.belnenia.miluklub.exceptions.EmptyEmailException
import hu.belnenia.miluklub.exceptions.EmptyPasswordException
import hu.belnenia.miluklub.exceptions.InvalidEmailFormatException
import hu.belnenia.miluklub.exceptions.InvalidPasswordException
import hu.belnenia.miluklub.exceptions.InvalidUserException
import hu.belnenia.miluklub.exceptions.MultipleServiceException
import hu.belnenia.miluklub.exceptions.NotVerifiedUserException
import hu.belnenia.miluklub.exceptions.PasswordTooShortException
import hu.belnenia.miluklub.presentation.auth.AuthPresenter
import hu.belnenia.miluklub.presentation.pinentry.PinEntryActivity
import hu.belnenia.miluklub.presentation.socialloginfailed.SocialLoginFailedActivity

class LoginPresenter : AuthPresenter(), ILoginPresenter {

    override fun onLoginClicked(email: String, password: String) {
        // The login call is handed to executor; nothing is returned to the click handler.
        executor.execute { authInteractor.login(email, password) }
    }

    override fun validateLoginCredentials(email: String?, password: String?): Boolean {
        return authInteractor.validateLoginCredentials(email, password)
    }

    /**
     * Ignored when no screen is attached; otherwise the base handler runs only if
     * handleScreenException returns false.
     */
    override fun onEventMainThread(exp: MobileAppException) {
        if(screen == null) return
        if(handleScreenException(exp)) return

        super.onEventMainThread(exp)
    }

    // Returns true when the exception was handled here; false lets the base presenter handle it.
    private fun handleScreenException(exp: MobileAppException): Boolean {
        if(exp is MultipleServiceException)
            // Each wrapped exception is handled on its own, so several field errors can show at
            // once; their results are ignored and the wrapper counts as handled.
            exp.exceptions.forEach { handleScreenException(it) }
        else if(exp is EmptyEmailException)
            (screen as? ILoginActivity)?.showError(exp.userMessage!!, EnumAuthenticationError.EMAIL)
        else if(exp is EmptyPasswordException)
            (screen as? ILoginActivity)?.showError(exp.userMessage!!, EnumAuthenticationError.PASSWORD)
        else if(exp is InvalidEmailFormatException)
            (screen as? ILoginActivity)?.showError(exp.userMessage!!, EnumAuthenticationError.EMAIL)
        else if(exp is InvalidPasswordException)
            (screen as? ILoginActivity)?.showError(exp.userMessage!!, EnumAuthenticationError.PASSWORD)
        else if(exp is PasswordTooShortException)
            (screen as? ILoginActivity)?.showError(exp.userMessage!!, EnumAuthenticationError.PASSWORD)
        else if(exp is NotVerifiedUserException)
            (screen as ILoginActivity).navigate(PinEntryActivity::class.java)
        else if(exp is InvalidUserException)
            // email and name are null for a Google or Facebook authorization.
            screen?.navigate(SocialLoginFailedActivity::class.java, Pair("EXTRA_PARAM_PLATFORM_TYPE", exp.type), Pair("EXTRA_PARAM_THIRDPARTY_EMAIL", exp.email), Pair("EXTRA_PARAM_THIRDPARTY_GIVEN_NAME", exp.name))
        else
            return (screen as? ILoginActivity)?.showMessage(if (!exp.userMessage.isNullOrBlank()) exp.userMessage!! else context.getString(R.string.error_default)).let { false }

        // Every branch except the fallback ends here, so only the generic message case also
        // reaches the base presenter.
        return true
    }

    /**
     * Delivered on the main thread like the exception handler above; the work is done in the base
     * presenter's handleThirdPartyAuthorizationSuccess.
     */
    fun onEventMainThread(event: EventThirdPartyAuthorizationSuccess) {
        handleThirdPartyAuthorizationSuccess(event)
    }

}
