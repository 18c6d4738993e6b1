/*
 * Presenter that takes the token and nonce from a pending password-recovery deep link and sends
 * them, with the new password, to the auth interactor on the executor. configureScreen must run
 * before onCorrectPasswordEntered, or the request carries empty values. Outcomes arrive through
 * the onEventMainThread handlers: failures become messages, and success logs the user in.
 */
package hu.belnenia.miluklub.presentation.setnewpw

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.DeepLinkType
import hu.belnenia.miluklub.events.EventPasswordRecoverySuccess
import hu.belnenia.miluklub.exceptions.InvalidTokenException
import hu.belnenia.miluklub.interactor.auth.IAuthInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.stub.PasswordRecoveryRedeemModel
import org.koin.core.inject

class SetNewPwPresenter : BasePresenter(), ISetNewPwPresenter {

    private val authInteractor: IAuthInteractor by inject()

    /**
     * Empty until a recovery link is parsed, and kept empty if no such link is pending.
     */
    private var token = ""
    private var nonce = ""

    override fun configureScreen() {
        super.configureScreen()
        authInteractor.arrivedDeepLink?.let { link ->
            if (link.type == DeepLinkType.PASSWORD_RECOVERY) {
                // Example: "a/b/c/d/token=x&nonce=y" splits into six parts. Fewer parts, or a pair
                // with no "=", leaves the value empty.
                val params = link.restUrl!!.split(
                    "&",
                    "/"
                )// parts 4 and 5 hold the token=... and nonce=... pairs
                // Everything after the first "=" is kept.
                token = params.getOrNull(4)?.split("=", limit = 2)?.getOrNull(1) ?: ""
                nonce = params.getOrNull(5)?.split("=", limit = 2)?.getOrNull(1) ?: ""
                // Clearing the link consumes it, so a later configureScreen keeps the values
                // already read.
                authInteractor.arrivedDeepLink = null
                authInteractor.arrivedDataUri = null
            }
        }
    }

    override fun onEventMainThread(exp: MobileAppException) {
        // Skips everything, including the base handling, while no screen is attached.
        if (screen != null) {
            super.onEventMainThread(exp)
            when (exp) {
                is InvalidTokenException -> screen?.showMessage(context.getString(R.string.forgotten_password_deeplink_invalid))
                else -> screen?.showMessage(exp.userMessage!!)
            }
        }
    }

    override fun onCorrectPasswordEntered(newPassword: String) {
        executor.execute {
            val redeemModel =
                PasswordRecoveryRedeemModel().apply {
                    this.token = this@SetNewPwPresenter.token
                    this.nonce = this@SetNewPwPresenter.nonce
                    this.password = newPassword
                }

            authInteractor.redeemPassword(redeemModel)
        }
    }

    /**
     * In the popup registration flow all popups close before the post-popup login; otherwise
     * autoLogin runs off the main thread.
     */
    fun onEventMainThread(event: EventPasswordRecoverySuccess) {
        if (isPopupRegistrationStarted()) {
            authInteractor.closeEveryPopupScreen()
            handleLoginAfterPopupSuccess()
        } else {
            executor.execute {
                authInteractor.autoLogin()
            }
        }

    }
}
