/*
 * Drives the forgotten-password screen: it checks the entered email, builds a recovery request
 * with a fresh random nonce and hands it to the auth interactor on the executor, then reacts to
 * event-bus events. A success event moves the screen to step 2, while exceptions are either shown
 * as email-field errors or passed to the base handling.
 */
package hu.belnenia.miluklub.presentation.forgottenpassword

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.cvframeworklibrary.utility.FormValidator
import hu.belnenia.miluklub.enums.EnumAuthenticationError
import hu.belnenia.miluklub.events.EventForgottenPasswordEmailCorrect
import hu.belnenia.miluklub.exceptions.EmptyEmailException
import hu.belnenia.miluklub.exceptions.InvalidEmailFormatException
import hu.belnenia.miluklub.exceptions.MultipleServiceException
import hu.belnenia.miluklub.interactor.auth.IAuthInteractor
import hu.belnenia.miluklub.interactor.clientsession.ClientExceptionBuilder
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.login.LoginActivity
import hu.belnenia.miluklub.presentation.login.LoginActivityPopup
import hu.belnenia.miluklub.stub.PasswordRecoveryModel
import org.koin.core.inject
import java.util.UUID

class ForgottenPasswordPresenter : BasePresenter(), IForgottenPasswordPresenter {

    private val clientExceptionBuilder : ClientExceptionBuilder by inject()
    private val authInteractor : IAuthInteractor by inject()

    override fun onSendMeTheLinkClicked(email: String?) {
        try {
            validateEmail(email)
            // A new random nonce is made on every click, so two clicks send two distinct requests.
            val nonce = UUID.randomUUID().toString()
            val model = PasswordRecoveryModel().apply {
                this.email = email
                this.nonce = nonce
            }
            // The request runs on the executor and this method returns without reading any result.
            executor.execute { authInteractor.requestPasswordRecovery(model) }
        } catch (exp: MobileAppException) {
            // Validation failures are posted to the event bus rather than thrown to the caller.
            eventBus.post(exp)
        }
    }

    override fun validateEmail(email: String?) {
        // Null, empty or whitespace-only input such as "  " counts as empty and is checked before
        // the format check.
        if (email.isNullOrBlank()) {
            throw clientExceptionBuilder.build("EMPTY_EMAIL")
        } else if (!FormValidator.isEmailValid(email)) {
            throw clientExceptionBuilder.build("INVALID_EMAIL")
        }
    }

    override fun onContinueToLoginClicked() {
        screen?.navigateWithFinish(if (isPopupRegistrationStarted()) LoginActivityPopup::class.java else LoginActivity::class.java)
    }

    /**
     * Returns true when the exception was shown on the screen; a MultipleServiceException is
     * handled member by member and always reports true, even if no member matched.
     */
    private fun handleScreenException(exp: MobileAppException?): Boolean {
        when (exp) {
            is MultipleServiceException -> {
                exp.exceptions.forEach { handleScreenException(it) }
                return true
            }
            is EmptyEmailException -> {
                (screen as? IForgottenPasswordActivity)?.showError(exp.userMessage!!, EnumAuthenticationError.EMAIL)
                return true
            }
            is InvalidEmailFormatException -> {
                (screen as? IForgottenPasswordActivity)?.showError(exp.userMessage!!, EnumAuthenticationError.EMAIL)
                return true
            }
            else -> return false
        }
    }

    /**
     * Clears any old error and logs analytics before switching to step 2.
     */
    fun onEventMainThread(event: EventForgottenPasswordEmailCorrect) {
        (screen as? IForgottenPasswordActivity)?.hideError()
        (screen as? IForgottenPasswordActivity)?.logPasswordRecoveryForAnalytics()
        (screen as? IForgottenPasswordActivity)?.showStep2()
    }

    override fun onEventMainThread(exp: MobileAppException) {
        // With no attached screen the exception is dropped.
        if (screen != null) {
            (screen as? IForgottenPasswordActivity)?.hideError()
            if (!handleScreenException(exp)) {
                super.onEventMainThread(exp)
            }
        }
    }

}
