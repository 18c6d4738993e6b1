/*
 * Turns the get-link action into a password-recovery request and navigates once the email is
 * confirmed. onGetLinkPressed builds a recovery model holding the email and a random UUID nonce,
 * then runs the interactor request on the presenter's executor. When an
 * EventForgottenPasswordEmailCorrect arrives on the main thread and a screen is attached, that
 * screen moves to the forgotten-password screen and finishes. It picks the popup variant while a
 * popup registration flow is running.
 */
package hu.belnenia.miluklub.presentation.socialloginfailed

import hu.belnenia.miluklub.events.EventForgottenPasswordEmailCorrect
import hu.belnenia.miluklub.interactor.auth.IAuthInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.forgottenpassword.ForgottenPasswordActivity
import hu.belnenia.miluklub.presentation.forgottenpassword.ForgottenPasswordActivityPopup
import hu.belnenia.miluklub.stub.PasswordRecoveryModel
import org.koin.core.inject
import java.util.UUID

class SocialLoginFailedPresenter : BasePresenter(), ISocialLoginFailedPresenter {
    // Variables
    private val authInteractor: IAuthInteractor by inject()

    override fun onGetLinkPressed(email: String) {
        val recoveryModel = PasswordRecoveryModel().apply {
            this.email = email
            // A fresh nonce on each press, so repeated presses send distinct requests.
            nonce = UUID.randomUUID().toString()
        }

        getExecutor().execute {
            authInteractor.requestPasswordRecovery(recoveryModel)
        }
    }

    // EventBus
    fun onEventMainThread(event: EventForgottenPasswordEmailCorrect) {
        getScreen()?.apply {
            navigateWithFinish(if (this@SocialLoginFailedPresenter.isPopupRegistrationStarted()) ForgottenPasswordActivityPopup::class.java else ForgottenPasswordActivity::class.java)
        }
    }

}
